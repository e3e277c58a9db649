/*
 * Mutable holder for the signed-in user's account id, session id and auth/refresh token pair. Only
 * updateAuthTokens publishes the new access token to subscribers of getTokenSubject. setTokens,
 * setRefreshToken and clear change fields silently, so listeners see nothing from them.
 */
package io.drarino.sdk;

import rx.Observable;
import rx.subjects.PublishSubject;

public class AuthSession {
    private String accountId;
    private String sessionId;

    private String authToken;
    private String refreshToken;

    /**
     * A PublishSubject gives subscribers only tokens emitted after they subscribe and replays
     * nothing earlier.
     */
    private PublishSubject<String> tokenSubject = PublishSubject.create();

    public Observable<String> getTokenSubject()
    {
        return tokenSubject;
    }

    public void setRefreshToken(String token) {
        refreshToken = token;
    }

    public void setTokens(String auth, String refresh) {
        authToken = auth;
        refreshToken = refresh;
    }


    public String getAuthToken() {
        return authToken;
    }

    public void setSessionId(String val) {
        sessionId = val;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Stores both tokens before emitting, so a subscriber that reads getAuthToken during onNext
     * sees the new value.
     */
    public void updateAuthTokens(String accessToken, String refreshToken) {
        authToken = accessToken;
        this.refreshToken = refreshToken;
        tokenSubject.onNext(accessToken);
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setAccount(String accountId, String sessionId) {
        this.accountId = accountId;
        this.sessionId = sessionId;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Compares accountId with authToken by value; a null accountId gives false.
     */
    public boolean isAccountAuthenticated() {
        return accountId != null && accountId.equals(authToken);
    }

    /**
     * Sets every field to an empty string rather than null and emits nothing on the token subject.
     */
    public void clear() {
        accountId = "";
        sessionId = "";
        authToken = "";
        refreshToken = "";
    }

}
