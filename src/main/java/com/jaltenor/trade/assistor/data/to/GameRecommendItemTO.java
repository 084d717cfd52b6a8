package com.jaltenor.trade.assistor.data.to;

/**
 * A GameListDetialTO read from a recommendation ("gameId" → id, "package" → packageName).
 */
public class GameRecommendItemTO extends GameListDetialTO {
}
