/*
 * App upgrade info with download URL, version and a force flag; hashCode keys on clz, dataType and
 * versionCode.
 */
package com.jaltenor.trade.assistor.data.to;

public class UpgradeTO extends ResTO{
	public String upgradeUrl;
	public String versionName;
	public int versionCode;
	public short isForceUpgrade;
	public String info ;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+versionCode;
	}
}
