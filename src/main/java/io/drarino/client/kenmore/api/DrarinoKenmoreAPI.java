/*
 * Declares one Retrofit endpoint that posts a TokenBody to /v1/tokens and emits the parsed
 * ExchangeTokensResponse through an RxJava Observable.
 */
package io.drarino.client.kenmore.api;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

import io.drarino.client.kenmore.models.ExchangeTokensResponse;
import io.drarino.client.kenmore.models.TokenBody;

public interface DrarinoKenmoreAPI {
    @POST("/v1/tokens")
    Observable<ExchangeTokensResponse> exchangeTokens(@Body TokenBody body);
}
