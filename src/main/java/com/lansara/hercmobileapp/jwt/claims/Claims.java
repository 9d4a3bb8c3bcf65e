/*
 * Wraps a claim map for serialization. A null map becomes an empty HashMap, so the serializer can
 * iterate without a null check.
 */
package com.lansara.hercmobileapp.jwt.claims;

import java.util.HashMap;
import java.util.Map;

public final class Claims {

  private Map<String, Object> claims;

  public Claims(Map<String, Object> claims) {
    this.claims = claims == null ? new HashMap<>() : claims;
  }

  Map<String, Object> getClaims() {
    return claims;
  }
}
