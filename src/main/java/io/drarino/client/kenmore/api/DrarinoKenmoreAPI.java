package io.drarino.client.kenmore.api;

import c.c.a_2;
import c.c.o;

import d.e_2;

import io.drarino.client.kenmore.models.ExchangeTokensResponse;
import io.drarino.client.kenmore.models.TokenBody;

/**
 * Trades a token in TokenBody for new access and refresh tokens.
 */
public interface DrarinoKenmoreAPI {
    @o(a = "/v1/tokens")
    e_2<ExchangeTokensResponse> exchangeTokens(@a_2 TokenBody body);
}
