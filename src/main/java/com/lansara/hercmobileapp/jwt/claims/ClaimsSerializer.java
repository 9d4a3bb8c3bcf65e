/*
 * Writes a Claims map as one JSON object, in the map's iteration order. The audience claim and
 * Date values get special handling, and every other value is left to Jackson.
 */
package com.lansara.hercmobileapp.jwt.claims;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class ClaimsSerializer extends StdSerializer<Claims> {

  public ClaimsSerializer() {
    this(null);
  }

  private ClaimsSerializer(Class<Claims> t) {
    super(t);
  }

  private long toEpochSeconds(Date date) {
    // Integer division drops the milliseconds, so 1,500 ms after the epoch becomes 1.
    return date.getTime() / 1000;
  }

  @Override
  public void serialize(Claims value, JsonGenerator gen, SerializerProvider provider) throws IOException {
    gen.writeStartObject();
    for (Map.Entry<String, Object> entry : value.getClaims().entrySet()) {
      switch (entry.getKey()) {
        case "aud":
          // A single audience is written as a string, several as an array, none is skipped
          if (entry.getValue() instanceof String) {
            gen.writeFieldName(entry.getKey());
            gen.writeString((String) entry.getValue());
            break;
          }
          // A non-string audience must be a String[], because the cast fails for other types. An
          // empty array writes neither the name nor a value.
          String[] audValues = (String[]) entry.getValue();
          if (audValues.length == 1) {
            gen.writeFieldName(entry.getKey());
            gen.writeString(audValues[0]);
            break;
          }
          if (audValues.length > 1) {
            gen.writeFieldName(entry.getKey());
            gen.writeStartArray();
            for (String audValue : audValues) {
              gen.writeString(audValue);
            }
            gen.writeEndArray();
          }
          break;
        default:
          gen.writeFieldName(entry.getKey());
          // Dates are written as whole epoch seconds, the form JWT time claims use.
          if (entry.getValue() instanceof Date) {
            gen.writeNumber(toEpochSeconds((Date) entry.getValue()));
          } else {
            // Other values go through Jackson's normal serialization for their type.
            gen.writeObject(entry.getValue());
          }
      }
    }
    gen.writeEndObject();
  }
}
