/*
 * Groups chat messages under headers built from their creation time, with the minute rounded down
 * to a multiple of three.
 */
package com.jaltenor.trade.assistor.adapter;

import android.text.TextUtils;

import com.dorrevik.android.base.adapter.Sectionizer;
import com.jaltenor.trade.assistor.data.to.IMChatItemTO;

public class ChatTimeSectionizer implements Sectionizer<IMChatItemTO> {

    private static final int DT_LENGTH = "yyyy-MM-dd hh:mm".length();

    public ChatTimeSectionizer() {

    }

    @Override
    public String getSectionTitleForItem(IMChatItemTO to) {

        String dt = to.creatdDate;
        // Only a 16-character string with a colon at index 13 is parsed; anything else, including
        // an empty value, goes under "unknow".
        if (TextUtils.isEmpty(dt) || dt.length() != DT_LENGTH || dt.indexOf(":") != 13)
            return "unknow";

        // 分钟向下取整到3的倍数，作为分组标题
        int mm = Integer.parseInt(dt.substring(14));
        StringBuilder sb = new StringBuilder();
        sb.append(dt.substring(0, 14));
        // Integer division floors the minute: 47 becomes 45, and 7 becomes 6, padded to "06". The
        // prefix up to and including the colon is kept unchanged.
        int newMM = mm / 3 * 3;
        if (newMM < 10) {
            sb.append("0");
        }
        sb.append(newMM);
        return sb.toString();
    }
}
