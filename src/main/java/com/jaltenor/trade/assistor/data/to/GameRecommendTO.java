package com.jaltenor.trade.assistor.data.to;

/**
 * A GameListTO as shop/gameRecommend answers it, so the callers that take a GameListTO can take it.
 */
public class GameRecommendTO extends GameListTO {
}
