/*
 * Holds a fetched App Check token for Firebase, which reads the token string and the server's
 * expiresAt as its expiry in epoch milliseconds; ttlMillis is stored but no method returns it.
 */
package com.lanlano.gula;

import com.google.firebase.appcheck.AppCheckToken;

class GulaAppCheckToken extends AppCheckToken {
    private String token;
    private long ttlMillis; // Time to live in milliseconds
    private long expiresAt; // Token expiration timestamp

    public GulaAppCheckToken(String token, long ttlMillis, long expiresAt) {
      this.token = token;
      this.ttlMillis = ttlMillis;
      this.expiresAt = expiresAt;
    }

    @Override
    public String getToken() {
      return token;
    }

    @Override
    public long getExpireTimeMillis() {
      return this.expiresAt;
    }
}
