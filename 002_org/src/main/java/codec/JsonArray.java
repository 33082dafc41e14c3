/*
 * A list of arbitrary values that can write itself as JSON array text, with chaining add methods
 * and typed getters that coerce what is stored. Numeric getters parse a stored String through
 * BigDecimal before narrowing to the requested type. Serialization writes brackets and commas
 * itself and hands each element to Jsoner.serialize.
 */
package codec;

import com.github.cliftonlabs.json_simple.Jsonable;
import com.github.cliftonlabs.json_simple.Jsoner;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class JsonArray extends ArrayList<Object> implements Jsonable {
  private static final long serialVersionUID = 1L;

  public JsonArray() {
    super();
  }

  public JsonArray(Collection<?> contents) {
    super(contents);
  }

  /**
   * Each add wrapper returns this so calls chain, e.g. new JsonArray().append(1).append("a").
   */
  public JsonArray appendAll(Collection<?> contents) {
    addAll(contents);
    return this;
  }

  public JsonArray insertAll(int idx, Collection<?> contents) {
    addAll(idx, contents);
    return this;
  }

  public JsonArray insert(int idx, Object item) {
    add(idx, item);
    return this;
  }

  public JsonArray append(Object thisObject) {
    add(thisObject);
    return this;
  }

  /**
   * The cast is unchecked because of erasure, so an element of the wrong type is not caught here
   * and may only fail later when read from the target collection.
   */
  public <T> void copyTo(Collection<T> copy) {
    for (final Object obj : this) {
      @SuppressWarnings("unchecked")
      final T t = (T) obj;
      copy.add(t);
    }
  }

  public BigDecimal getBigDecimal(int i) {
    Object val = get(i);
    if (val instanceof BigDecimal)
      val = val;
    else if (val instanceof Number) {
      // Going through toString keeps the printed digits, so a Double 0.1 becomes exactly 0.1
      // rather than its binary expansion; null falls through and is returned as null.
      val = new BigDecimal(val.toString());
    } else if (val instanceof String) {
      val = new BigDecimal((String) val);
    }
    return (BigDecimal) val;
  }

  public Boolean getBoolean(int i) {
    Object val = get(i);
    if (val instanceof String)
      val = Boolean.valueOf((String) val);
    return (Boolean) val;
  }

  public Byte getByte(int i) {
    Object val = get(i);
    if (val == null)
      return null;
    if (val instanceof String)
      val = new BigDecimal((String) val);
    // Narrowing wraps without error: "300" becomes BigDecimal 300, then byteValue gives 44.
    return ((Number) val).byteValue();
  }

  @SuppressWarnings("unchecked")
  public <T extends Collection<?>> T getList(int i) {
    return (T) get(i);
  }

  public Double getDouble(int i) {
    Object val = get(i);
    if (val == null)
      return null;
    if (val instanceof String)
      val = new BigDecimal((String) val);
    return ((Number) val).doubleValue();
  }

  public Float getFloat(int i) {
    Object val = get(i);
    if (val == null)
      return null;
    if (val instanceof String)
      val = new BigDecimal((String) val);
    return ((Number) val).floatValue();
  }

  public Integer getInt(int i) {
    Object val = get(i);
    if (val == null)
      return null;
    if (val instanceof String)
      val = new BigDecimal((String) val);
    // A fractional value is truncated, so "2.9" gives 2.
    return ((Number) val).intValue();
  }

  public Long getLong(int i) {
    Object val = get(i);
    if (val == null)
      return null;
    if (val instanceof String)
      val = new BigDecimal((String) val);
    return ((Number) val).longValue();
  }

  @SuppressWarnings("unchecked")
  public <T extends Map<?, ?>> T getMap(int i) {
    return (T) get(i);
  }

  public Short getShort(int i) {
    Object val = get(i);
    if (val == null)
      return null;
    if (val instanceof String)
      val = new BigDecimal((String) val);
    return ((Number) val).shortValue();
  }

  public String getString(int i) {
    Object val = get(i);
    // Booleans and numbers are rendered with toString; null is returned as null, and any other
    // type fails the cast.
    if (val instanceof Boolean)
      val = val.toString();
    else if (val instanceof Number) {
      val = val.toString();
    }
    return (String) val;
  }

  @Override
  public String toJson() {
    StringWriter sw = new StringWriter();
    try {
      toJson(sw);
    } catch (IOException e) {
      // Should not happen on a StringWriter
    }
    return sw.toString();
  }

  @Override
  public void toJson(Writer w) throws IOException {
    boolean first = true;
    Iterator<?> it = iterator();
    w.write('[');
    while (it.hasNext()) {
      // The comma is written only before the second and later elements, so an empty list gives
      // "[]".
      if (!first)
        w.write(',');
      Jsoner.serialize(it.next(), w);
      first = false;
    }
    w.write(']');
  }
}
