/*
 * Groups the four advertisement lists of one response (image, hot game, index hot game and text),
 * each made of AdvItemTO entries.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class AdvTO extends ResTO {

	public List<AdvItemTO> imageAdvList;

	public List<AdvItemTO> hotgameAdvList;

	public List<AdvItemTO> indexHotgameAdvList;

	public List<AdvItemTO> textAdvList;

}
