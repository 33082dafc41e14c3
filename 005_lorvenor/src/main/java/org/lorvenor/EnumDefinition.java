package org.lorvenor;

/** An enum definition as EnumDecoder reads it: key and value types, defaults, and int or string values by key. */
public final class EnumDefinition {
    private final int id;
    private Callback keyType;
    private Callback valueType;
    private String defaultString;
    private int defaultInt;
    private int size;
    private int[] keys;
    private String[] stringValues;
    private int[] intValues;

    public EnumDefinition(int id) { this.id = id; }

    public int getId() { return id; }
    public Callback getKeyType() { return keyType; }
    public void setKeyType(Callback v) { keyType = v; }
    public Callback getValueType() { return valueType; }
    public void setValueType(Callback v) { valueType = v; }
    public String getDefaultString() { return defaultString; }
    public void setDefaultString(String v) { defaultString = v; }
    public int getDefaultInt() { return defaultInt; }
    public void setDefaultInt(int v) { defaultInt = v; }
    public int getSize() { return size; }
    public void setSize(int v) { size = v; }
    public int[] getKeys() { return keys; }
    public void setKeys(int[] v) { keys = v; }
    public String[] getStringValues() { return stringValues; }
    public void setStringValues(String[] v) { stringValues = v; }
    public int[] getIntValues() { return intValues; }
    public void setIntValues(int[] v) { intValues = v; }
}
