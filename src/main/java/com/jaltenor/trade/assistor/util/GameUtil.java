/*
 * Supplies game lists to screens through GamesCallBack: it fetches recommended and purchased games
 * through DetailModelUtil, caches them in static fields, and narrows the recommended list to games
 * whose package is installed. It also stores a browse history of "id@title" entries and a
 * Java-serialized, Base64-encoded game list in preferences, plus flags about user changes. The
 * combining methods chain the fetches in nested callbacks and deliver one concatenated list,
 * browse history first. Once a cache is set, its callback fires at once without a request.
 */
package com.jaltenor.trade.assistor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.data.to.GameListTO;
import com.jaltenor.trade.assistor.net.UriHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 游戏工具类
 * 
 */
public class GameUtil {
	/**
	 * Null until the first response; success and error both leave a list, so later calls reuse it
	 * without a request. The two callback getters and the returning getter all share it, so
	 * whichever fills it first decides whether it is filtered by installed packages.
	 */
	public static List<GameListDetialTO> localGames;
	public static List<GameListDetialTO> userBuyGames;

	public static void getLocalGames(final Context context,
			final GamesCallBack callBack) {
		// Two calls made before the first response both see null and each sends a request.
		if (localGames == null) {
			DetailModelUtil.getData(UriHelper.getGameRecommendUri(), null,
					new AbstractDataCallback<GameListTO>(null, context) {

						@Override
						public void onSuccess(GameListTO t) {
							localGames = new ArrayList<GameListDetialTO>();
							// Any resultCode other than 200 yields an empty list, which is still
							// passed to the callback.
							if (t.resultCode == 200) {
								List<String> appPackageNames = loadApps(context);
								for (GameListDetialTO itme : t.games) {
									// E.g. recommended packages A and B with only B installed
									// leaves just B's entry.
									if (appPackageNames.contains(itme.packageName)) {
										localGames.add(itme);
									}
								}
							}
							callBack.dealGamesList(localGames);
						}

						@Override
						public void onError(Throwable throwable) {
							throwable.printStackTrace();
							localGames = new ArrayList<GameListDetialTO>();
							callBack.dealGamesList(localGames);
						}

						@Override
						public void onStartLoading() {
						}

						@Override
						public void onLoaded() {
						}
					});
		} else {
			callBack.dealGamesList(localGames);
		}
	}

	public static void getLocalGames2(final Context context,
			final GamesCallBack callBack) {
		if (localGames == null) {
			DetailModelUtil.getData(UriHelper.getGameRecommendUri(), null,
					new AbstractDataCallback<GameListTO>(null, context) {

						@Override
						public void onSuccess(GameListTO t) {
							localGames = new ArrayList<GameListDetialTO>();
							if (t.resultCode == 200) {
								// Keeps the server list unfiltered, replacing the empty list
								// created above.
								localGames = t.games;
							}
							callBack.dealGamesList(localGames);
						}

						@Override
						public void onError(Throwable throwable) {
							throwable.printStackTrace();
							localGames = new ArrayList<GameListDetialTO>();
							callBack.dealGamesList(localGames);
						}

						@Override
						public void onStartLoading() {
						}

						@Override
						public void onLoaded() {
						}
					});
		} else {
			callBack.dealGamesList(localGames);
		}
	}

	/**
	 * Collects package names of all installed packages; flag 0 asks for no extra package details.
	 */
	public static List<String> loadApps(Context context) {
		List<String> appPackageNames = new ArrayList<String>();
		List<PackageInfo> paklist = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0, j = paklist.size(); i < j; i++) {
			PackageInfo pak = paklist.get(i);
			appPackageNames.add(pak.packageName);
		}
		return appPackageNames;
	}

	public static void getUserBuyGames(final Context context,
			final GamesCallBack callBack) {
		// Cached like localGames; addAll below copies the server entries into a list created here.
		if (userBuyGames == null) {
			DetailModelUtil.getData(UriHelper.getLastGamesPurchasedUri(), null,
					new AbstractDataCallback<GameListTO>(null, context) {
						@Override
						public void onSuccess(GameListTO t) {
							userBuyGames = new ArrayList<GameListDetialTO>();
							if (t.resultCode == 200) {
								userBuyGames.addAll(t.games);
							}
							callBack.dealGamesList(userBuyGames);
						}

						@Override
						public void onError(Throwable throwable) {
							throwable.printStackTrace();
							userBuyGames = new ArrayList<GameListDetialTO>();
							callBack.dealGamesList(userBuyGames);
						}

						@Override
						public void onStartLoading() {

						}

						@Override
						public void onLoaded() {
						}
					});
		} else {
			callBack.dealGamesList(userBuyGames);
		}
	}

	/**
	 * Moves "id@title" to the front of the comma-separated BROWSE_GAME history, dropping an equal
	 * older entry first; nothing here limits how many entries are kept.
	 */
	public static void saveBrowseGame(Context context, int itemGameId,
			String itemTitle) {
		StringBuilder builder = new StringBuilder();
		builder.append(itemGameId);
		builder.append("@");
		builder.append(itemTitle);
		PreferenceUtil pu = PreferenceUtil.getInstance(context);
		// With no history, "" splits to one empty key, so the first save writes "5@X,,", and the
		// trailing empties vanish when it is split again.
		String[] keys = pu.getString("BROWSE_GAME", "").split(",");
		List<String> keyList = new LinkedList<String>(Arrays.asList(keys));
		{
			for (Iterator<String> iterator = keyList.iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				if (builder.toString().equals(key)) {
					iterator.remove();
					break;
				}
			}
		}
		keyList.add(0, builder.toString());
		StringBuilder hisStr = new StringBuilder();
		{
			for (String k : keyList) {
				hisStr.append(k);
				hisStr.append(",");
			}
		}
		pu.saveString("BROWSE_GAME", hisStr.toString());
	}

	/**
	 * Returns at most the three newest history entries, with only id and title set.
	 */
	public static List<GameListDetialTO> getBrowseGame(Context context) {
		String[] hisArrays = PreferenceUtil.getInstance(context)
				.getString("BROWSE_GAME", "").split(",");
		List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
		// Empty history splits to [""], whose id part is empty, so an empty list comes back.
		if (hisArrays.length == 1 && TextUtils.isEmpty(hisArrays[0].split("@")[0])) {
		} else {
			if (hisArrays.length > 3) {
				String[] newArrays = new String[3];
				System.arraycopy(hisArrays, 0, newArrays, 0, 3);
				hisArrays = newArrays;
			}
			for (String hisItme : hisArrays) {
				String[] strs = hisItme.split("@");
				GameListDetialTO to = new GameListDetialTO();
				// Each entry must hold a numeric id before "@"; the title is taken from the next
				// "@"-separated part.
				to.id = Integer.parseInt(strs[0]);
				to.title = strs[1];
				list.add(to);
			}
		}
		return list;
	}

	/**
	 * Builds a fresh fixed list of three entries on each call.
	 */
	public static List<GameListDetialTO> getMoreGame() {
		List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
		{
			GameListDetialTO to = new GameListDetialTO();
			to.id = 206;
			to.packageName = "packname-206";
			to.title = "神雕侠侣";
			list.add(to);
		}
		{
			GameListDetialTO to = new GameListDetialTO();
			to.id = 170;
			to.packageName = "packname-170";
			to.title = "仙变";
			list.add(to);
		}
		{
			GameListDetialTO to = new GameListDetialTO();
			to.id = 59;
			to.packageName = "packname-59";
			to.title = "世界OL";
			list.add(to);
		}
		return list;
	}

	/**
	 * Delivers browse history, then purchased games when logged in, then local games, in one list
	 * through a single callback; duplicates across sources are kept.
	 */
	public static void getABC(final Context context,
			final GamesCallBack callBack) {
		final List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
		list.addAll(getBrowseGame(context));
		if (JaltenorApp.isLogin) {
			getUserBuyGames(context, new GamesCallBack() {

				@Override
				public void dealGamesList(List<GameListDetialTO> buyGamesList) {
					if (buyGamesList != null) {
						list.addAll(buyGamesList);
					}
					getLocalGames(context, new GamesCallBack() {

						@Override
						public void dealGamesList(
								List<GameListDetialTO> LocalGamesList) {
							if (LocalGamesList != null) {
								list.addAll(LocalGamesList);
							}
							callBack.dealGamesList(list);
						}
					});
				}
			});
		} else {
			getLocalGames(context, new GamesCallBack() {

				@Override
				public void dealGamesList(List<GameListDetialTO> LocalGamesList) {
					if (LocalGamesList != null) {
						list.addAll(LocalGamesList);
					}
					callBack.dealGamesList(list);
				}
			});
		}
	}

	/**
	 * Same chain as getABC with getLocalGames2 appended last. Since getLocalGames has set
	 * localGames by then, getLocalGames2 answers from that cache, so those entries are added a
	 * second time.
	 */
	public static void getABCC2E(final Context context,
			final GamesCallBack callBack) {
		final List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
		list.addAll(getBrowseGame(context));
		if (JaltenorApp.isLogin) {
			getUserBuyGames(context, new GamesCallBack() {

				@Override
				public void dealGamesList(List<GameListDetialTO> buyGamesList) {
					if (buyGamesList != null) {
						list.addAll(buyGamesList);
					}
					getLocalGames(context, new GamesCallBack() {

						@Override
						public void dealGamesList(
								List<GameListDetialTO> LocalGamesList) {
							if (LocalGamesList != null) {
								list.addAll(LocalGamesList);
							}
							getLocalGames2(context, new GamesCallBack() {

								@Override
								public void dealGamesList(
										List<GameListDetialTO> LocalGamesList) {
									if (LocalGamesList != null) {
										list.addAll(LocalGamesList);
									}
									callBack.dealGamesList(list);
								}
							});
						}
					});
				}
			});
		} else {
			getLocalGames(context, new GamesCallBack() {

				@Override
				public void dealGamesList(List<GameListDetialTO> LocalGamesList) {
					if (LocalGamesList != null) {
						list.addAll(LocalGamesList);
					}
					getLocalGames2(context, new GamesCallBack() {

						@Override
						public void dealGamesList(
								List<GameListDetialTO> LocalGamesList) {
							if (LocalGamesList != null) {
								list.addAll(LocalGamesList);
							}
							callBack.dealGamesList(list);
						}
					});
				}
			});
		}
	}

	/**
	 * Sets KEY_HOME_GAME_CHANGE_KEY once a user-made write has a non-empty list, and nothing here
	 * clears it.
	 */
	public static void writeHistory(List<GameListDetialTO> array,
			Context context, boolean userChange) {
		PreferenceUtil pu = PreferenceUtil.getInstance(context);
		boolean isChanged = pu.getBoolean("KEY_HOME_GAME_CHANGE_KEY", false);
		if (userChange && !isChanged && array != null && array.size() > 0) {
			pu.saveBoolean("KEY_HOME_GAME_CHANGE_KEY", true);
		}
		// The previous serialized list is copied to the OLD key before overwriting, so one earlier
		// version stays readable.
		String oldProductBase64 = pu.getString("KEY_HOME_GAME_ADV_KEY", "");
		pu.saveString("KEY_HOME_GAME_ADV_OLD_KEY", oldProductBase64);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(array);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Flag 0 is Base64.DEFAULT; list entries must be Serializable for writeObject to succeed.
		String productBase64 = new String(Base64.encode(baos.toByteArray(), 0));
		pu.saveString("KEY_HOME_GAME_ADV_KEY", productBase64);
	}

	/**
	 * Reads back the list saved by writeHistory, returning an empty list on any read failure or a
	 * stored null.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<GameListDetialTO> readHistory(Context context) {
		ArrayList<GameListDetialTO> array = null;
		String productBase64 = PreferenceUtil.getInstance(context).getString(
				"KEY_HOME_GAME_ADV_KEY", "");
		// With nothing saved, decoding "" gives no bytes, the ObjectInputStream constructor fails
		// reading its header, and the empty list is returned.
		byte[] base64Bytes = Base64.decode(productBase64.getBytes(), 0);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			array = (ArrayList<GameListDetialTO>) ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (array == null) {
			array = new ArrayList<GameListDetialTO>();
		}
		return array;
	}

	public interface GamesCallBack {
		void dealGamesList(List<GameListDetialTO> games);
	}

	/**
	 * Returns localGames at once; on the first call it is an empty list that the response fills in
	 * place later, so callers may see it grow.
	 */
	public static List<GameListDetialTO> getLocalGames(final Context context) {
		if (localGames == null) {
			localGames = new ArrayList<GameListDetialTO>();
			DetailModelUtil.getData(UriHelper.getGameRecommendUri(), null,
					new AbstractDataCallback<GameListTO>(null, context) {

						@Override
						public void onSuccess(GameListTO t) {
							// Unlike the callback version, resultCode is not checked; any non-null
							// response is filtered by installed packages.
							if (t != null) {
								List<String> appPackageNames = loadApps(context);
								for (GameListDetialTO itme : t.games) {
									if (appPackageNames.contains(itme.packageName)) {
										localGames.add(itme);
									}
								}
							}
						}

						@Override
						public void onError(Throwable throwable) {
							throwable.printStackTrace();
						}

						@Override
						public void onStartLoading() {
						}

						@Override
						public void onLoaded() {
						}
					});
		}
		return localGames;
	}

	/**
	 * Fixed list of four entries with empty package names, rebuilt on each call.
	 */
	public static List<GameListDetialTO> getDefaultGame() {
		List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
		{
			GameListDetialTO to = new GameListDetialTO();
			to.id = 118;
			to.packageName = "";
			to.title = "时空猎人";
			list.add(to);
		}
		{
			GameListDetialTO to = new GameListDetialTO();
			to.id = 93;
			to.packageName = "";
			to.title = "忘仙";
			list.add(to);
		}
		{
			GameListDetialTO to = new GameListDetialTO();
			to.id = 170;
			to.packageName = "";
			to.title = "仙变";
			list.add(to);
		}
		{
			GameListDetialTO to = new GameListDetialTO();
			to.id = 206;
			to.packageName = "";
			to.title = "神雕侠侣";
			list.add(to);
		}
		return list;
	}

	/**
	 * True when each list contains every element of the other under equals, with null read as
	 * empty; order and counts are ignored, so [a,a,b] and [b,a] match.
	 */
	public static boolean setUserChangeDataFlag(List<GameListDetialTO> oldArray,
			List<GameListDetialTO> newArray) {
		if (oldArray == null) {
			oldArray = new ArrayList<GameListDetialTO>();
		}
		if (newArray == null) {
			newArray = new ArrayList<GameListDetialTO>();
		}
		boolean containsAll = oldArray.containsAll(newArray);
		boolean containsAll2 = newArray.containsAll(oldArray);
		return (containsAll && containsAll2);
	}

	/**
	 * Reads the flag writeHistory sets, not the one saveChangeDataFlag writes.
	 */
	public static boolean getUserChangeDataFlag(Context context) {
		return PreferenceUtil.getInstance(context).getBoolean(
				"KEY_HOME_GAME_CHANGE_KEY", false);
	}
	
	/**
	 * Uses its own key, separate from the flag writeHistory and getUserChangeDataFlag use.
	 */
	public static void saveChangeDataFlag(Context context, boolean flag) {
		PreferenceUtil.getInstance(context).saveBoolean(
				"KEY_USE_CHANGE_HOME_GAME", flag);
	}
	
	public static boolean getChangeDataFlag(Context context) {
		return PreferenceUtil.getInstance(context).getBoolean(
				"KEY_USE_CHANGE_HOME_GAME", false);
	}

}
