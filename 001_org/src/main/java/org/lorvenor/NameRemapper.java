/*
 * Translates type, method and field names into replacement names by digesting a lookup key built
 * from the name and matching the digest against a table of masked names. The three public remap
 * methods build keys from slash-separated class names joined by the delimiter, then call
 * lookupHashedName. lookupHashedName digests the key, looks it up in nameByHash, unmasks a hit
 * through xorWithKey and records both hits and misses in resultCache. When a method or field key
 * misses on its owner, the same key suffix is retried on each supertype that getSupertypes
 * gathers, depth first, and the first hit wins. The table is filled by parseEntries from strings
 * that decodeString decodes and caches per index. When digest is null, or when any step throws,
 * the public methods return their input unchanged.
 */
package org.lorvenor;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps class, method and field names to other names through hashed lookup tables,
 * and decodes the strings those tables are built from.
 */
public class NameRemapper {
    private static int counter;

    /**
     * Appended to the lookup key before digesting in xorWithKey, so the mask depends on both the
     * looked-up name and this value.
     */
    private static String key;

    /**
     * Charset used to turn each key into bytes before it is digested, both for the table lookup
     * and for the mask.
     */
    private static String charsetName;
    /**
     * Single shared digest, reset before every use and touched only by lookupHashedName and by
     * xorWithKey, which that method calls under its lock. While it is null, each public remap
     * method returns its input unchanged.
     */
    private static MessageDigest digest;

    /**
     * Maps BigInteger digest values to masked replacement names. The keys come from parseEntries
     * and are compared against the signed value of each computed digest.
     */
    private static ConcurrentHashMap nameByHash;

    /**
     * Per-class parameter names that getMappedName uses in place of the class's own internal name.
     */
    private static ConcurrentHashMap overrideNames;
    private static final boolean debug = false;
    /**
     * Separator between key parts: type keys end with it, method keys put it around the method
     * name and after each parameter, and field keys put it only before the field name.
     */
    private static String delimiter;

    /**
     * Memo from the full lookup key to its unmasked name, or to the literal "" for keys known to
     * have no mapping, so a repeated miss costs no digest.
     */
    private static ConcurrentHashMap resultCache;
    /**
     * Memo from a class's getName() to the supertype list built by getSupertypes. It is keyed by
     * name, not by Class object.
     */
    private static ConcurrentHashMap hierarchyCache;

    /**
     * Feeds each decoded table string through parseEntries into the given map. Order only matters
     * when two strings carry the same hash, because the later put replaces the earlier name.
     */
    private static void registerDefaults(ConcurrentHashMap map) {
        parseEntries(map, decodeString(26721, -6331));
        parseEntries(map, decodeString(26727, 27552));
        parseEntries(map, decodeString(26726, 18745));
        parseEntries(map, decodeString(26730, -20399));
        parseEntries(map, decodeString(26748, 24102));
        parseEntries(map, decodeString(26732, 27941));
        parseEntries(map, decodeString(26733, 25184));
        parseEntries(map, decodeString(26747, -18995));
        parseEntries(map, decodeString(26735, -31852));
        parseEntries(map, decodeString(26720, 27945));
        parseEntries(map, decodeString(26750, -21405));
        parseEntries(map, decodeString(26734, -10179));
        parseEntries(map, decodeString(26722, 22115));
        parseEntries(map, decodeString(26724, 17020));
        parseEntries(map, decodeString(26731, 23200));
        parseEntries(map, decodeString(26746, -31016));
        parseEntries(map, decodeString(26723, -3046));
        parseEntries(map, decodeString(26728, -16664));
        parseEntries(map, decodeString(26725, -31401));
        parseEntries(map, decodeString(26751, -21666));
        parseEntries(map, decodeString(26729, -8055));
        parseEntries(map, decodeString(26749, 9066));
    }

    private static void registerEmpty1(ConcurrentHashMap map) {
    }

    private static void registerEmpty2(ConcurrentHashMap map) {
    }

    private static void registerEmpty3(ConcurrentHashMap map) {
    }

    private static void registerEmpty4(ConcurrentHashMap map) {
    }

    private static void registerEmpty5(ConcurrentHashMap map) {
    }

    private static void registerEmpty6(ConcurrentHashMap map) {
    }

    private static void registerEmpty7(ConcurrentHashMap map) {
    }

    private static void registerEmpty8(ConcurrentHashMap map) {
    }

    private static void registerEmpty9(ConcurrentHashMap map) {
    }

    private static void registerEmpty10(ConcurrentHashMap map) {
    }

    /**
     * Reads length-prefixed pairs (name, base-36 hash) from the data and stores them as hash -> name.
     */
    private static void parseEntries(ConcurrentHashMap map, String data) {
        // Each entry is one char whose numeric value is the name's length, then the name, then one
        // char for the value's length, then the value in base 36.
        int length = data.length();
        int pos = 0;
        // The do-while reads one entry before testing pos, so empty data fails at charAt(0) with
        // StringIndexOutOfBoundsException. A length char that runs past the end throws from
        // substring. Nothing here catches either exception.
        do {
            // Example: the chars (3)"abc"(2)"1z" yield name "abc" and value "1z", which parses to
            // 1*36+35 = 71, so BigInteger 71 maps to "abc".
            char len = data.charAt(pos++);
            String name = data.substring(pos, pos + len);
            pos += name.length();
            len = data.charAt(pos++);
            String value = data.substring(pos, pos + len);
            pos += value.length();
            // BigInteger's base-36 parse accepts a leading minus sign, which negative digest
            // values need. A hash that repeats overwrites the earlier name.
            map.put(new BigInteger(value, 36), name);
        } while (pos < length);
    }

    /**
     * Accepts a plain class name or a descriptor-style name, dotted or slashed. On a hit it
     * returns the name with only the class part replaced, keeping the array brackets, the L...;
     * wrapper and the original separator style.
     */
    public static String remapTypeName(String className) {
        if (digest == null) return className;
        try {
            // fromIndex is one past the last '[', so "[[Lp.Q;" gives 2 and a name without '['
            // gives 0. It doubles as the count of leading brackets rebuilt below.
            int fromIndex = className.lastIndexOf("[") + 1;
            String tempClassName = className.substring(fromIndex);
            // An array whose element part is a single char, such as "[I" or "[[J", is returned as
            // is without a lookup.
            if (fromIndex > 0) {
                if (tempClassName.length() == 1) {
                    return className;
                }
            }
            boolean isObjectOrArray = false;
            // The L...; wrapper is stripped for lookup and restored afterwards. A non-array name
            // that starts with L and ends with ; is handled the same way. An empty name throws on
            // charAt(0) and falls to the catch, which returns it unchanged.
            if (tempClassName.charAt(0) == 'L' && tempClassName.charAt(tempClassName.length() - 1) == ';') {
                isObjectOrArray = true;
                tempClassName = tempClassName.substring(1, tempClassName.length() - 1);
            }
            // Lookup keys always use slashes, and hasDot remembers to convert the result back.
            // Trace: "[Ljava.lang.String;" gives key "java/lang/String" plus the delimiter, and a
            // hit of "a/b" comes back as "[La.b;".
            boolean hasDot = tempClassName.indexOf('.') > -1;
            if (hasDot) tempClassName = tempClassName.replace('.', '/');
            String remapped = lookupHashedName(tempClassName + delimiter);
            // A miss returns the caller's own string object, not a rebuilt copy.
            if (remapped == null) {
                return className;
            }
            if (hasDot) remapped = remapped.replace('/', '.');
            StringBuilder nameBuilder = new StringBuilder();
            // Rebuilds exactly fromIndex brackets in front of the replacement. That count is
            // correct only because brackets occur as a leading run.
            for (int i = 0; i < fromIndex; i++) {
                nameBuilder.append('[');
            }
            if (isObjectOrArray) {
                nameBuilder.append('L');
            }
            nameBuilder.append(remapped);
            if (isObjectOrArray) {
                nameBuilder.append(';');
            }
            return nameBuilder.toString();
        } catch (Throwable impossible) {
        }
        return className;
    }

    /**
     * With owner p.Foo, method run and parameters String and int, the key is
     * "p/Foo"+d+"run"+d+"java/lang/String"+d+"int"+d, where d is the delimiter. A miss on the
     * owner retries the same suffix on its supertypes, and no hit anywhere returns methodName.
     */
    public static String remapMethodName(String methodName, Class owner, Class[] paramTypes) {
        if (digest == null || owner == null) return methodName;
        try {
            // Class.getName() uses dots, so they are swapped for slashes to match the key form
            // used throughout.
            String className = owner.getName().replace('.', '/');
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(delimiter);
            nameBuilder.append(methodName);
            nameBuilder.append(delimiter);
            // Null or empty paramTypes leave the key ending in the delimiter after the method
            // name. A no-argument method key therefore still differs from a field key with the
            // same name, which has no trailing delimiter.
            if (paramTypes != null && paramTypes.length > 0) {
                for (int i = 0; i < paramTypes.length; i++) {
                    // Each parameter is followed by its own delimiter, so ("ab") and
                    // ("a","b")-style splits of type names cannot produce the same key.
                    nameBuilder.append(getMappedName(paramTypes[i]));
                    nameBuilder.append(delimiter);
                }
            }
            // The suffix leaves out the owner so it can be reused unchanged on each supertype name
            // in resolveInHierarchy.
            String keySuffix = nameBuilder.toString();
            String newName = lookupHashedName(className + keySuffix);
            if (newName != null) {
                return newName;
            }
            // Reached only on a miss for the declared owner. An override declared in the owner
            // therefore wins over a mapping on a superclass or interface.
            if ((newName = resolveInHierarchy(owner, keySuffix)) == null) {
                return methodName;
            } else {
                return newName;
            }
        } catch (Throwable impossible) {
        }
        return methodName;
    }

    /**
     * Returns fieldName when digest or owner is null, when no key matches the owner or any of its
     * supertypes, or when a step throws.
     */
    public static String remapFieldName(Class owner, String fieldName) {
        if (digest == null || owner == null) return fieldName;
        try {
            String className = owner.getName().replace('.', '/');
            StringBuilder nameBuilder = new StringBuilder();
            // Field keys are owner + delimiter + field name with no trailing delimiter, unlike
            // method keys. For owner p.Foo and field x the key is "p/Foo"+d+"x".
            nameBuilder.append(delimiter);
            nameBuilder.append(fieldName);
            String keySuffix = nameBuilder.toString();
            String newName = lookupHashedName(className + keySuffix);
            if (newName != null) {
                return newName;
            }
            // Inherited fields are found by retrying the suffix on superclasses and interfaces in
            // getSupertypes order.
            if ((newName = resolveInHierarchy(owner, keySuffix)) == null) {
                return fieldName;
            } else {
                return newName;
            }
        } catch (Throwable impossible) {
        }
        return fieldName;
    }

    /**
     * Looks the name up by its digest; results are cached, with "" marking a name that has no mapping.
     */
    private static synchronized String lookupHashedName(String name) {
        String hash;
        // A cached value, including the "" miss marker, skips hashing entirely. Only a key never
        // seen before reaches the digest.
        if ((hash = (String) resultCache.get(name)) == null && hash != "") {
            // The method is synchronized so two threads never interleave reset, update and digest
            // calls on the shared instance, which would mix their inputs and corrupt both results.
            digest.reset();
            try {
                digest.update(name.getBytes(charsetName));
            } catch (UnsupportedEncodingException impossible) {
            }
            byte[] sha = digest.digest();
            // new BigInteger(byte[]) reads the digest as signed two's complement, so a leading
            // byte of 0x80 or more yields a negative number. The table's base-36 values must have
            // been produced the same way to match.
            BigInteger h = new BigInteger(sha);
            hash = (String) nameByHash.get(h);
            if (hash != null) {
                // The table holds masked names. Only a hit is unmasked, using the same full key
                // string that was digested.
                hash = xorWithKey(name, hash);
                resultCache.put(name, hash);
            } else resultCache.put(name, "");
        }
        // The marker is always the literal "", compared by reference, which tells it apart from an
        // unmasked name built by StringBuilder.
        if (hash == "") {
            return null;
        } else {
            return hash;
        }
    }

    /**
     * XORs the stored value with the digest of the name followed by the key.
     */
    private static String xorWithKey(String name, String storedValue) {
        // Called only from lookupHashedName, so it runs under that method's lock. It resets the
        // shared digest before reusing it.
        digest.reset();
        byte[] sha = null;
        try {
            // The mask depends on the name and key together, so one stored value unmasks
            // differently under different lookup keys.
            sha = (name + key).getBytes(charsetName);
        } catch (UnsupportedEncodingException impossible) {
        }
        digest.update(sha);
        sha = digest.digest();
        char[] maskedChars = storedValue.toCharArray();
        StringBuilder nameBuilder = new StringBuilder(maskedChars.length);
        for (int i = 0; i < maskedChars.length; i++) {
            char ch = maskedChars[i];
            byte maskByte;
            // Both branches select sha[i % sha.length] in effect, because i % n equals i for i
            // below n. The mask therefore cycles through the digest bytes: with a 20-byte digest,
            // char 23 uses sha[3].
            if (i < sha.length - 1) {
                maskByte = sha[i];
            } else {
                maskByte = sha[i % sha.length];
            }
            // The compound XOR widens the signed byte to int with sign extension. A mask byte of
            // 0x80 or more therefore also flips the char's upper 8 bits: byte -1 turns 'a'
            // (0x0061) into 0xFF9E. Applying the same mask again restores the input.
            ch ^= maskByte;
            nameBuilder.append(ch);
        }
        return nameBuilder.toString();
    }

    /**
     * Tries keySuffix on each supertype in the order getSupertypes returns them and returns the
     * first hit. The owner itself is not in that list, so callers test it first. Each attempt goes
     * through resultCache.
     */
    private static String resolveInHierarchy(Class owner, String keySuffix) {
        ArrayList supers = getSupertypes(owner);
        int size = supers.size();
        for (int i = 0; i < size; i++) {
            String v = (String) supers.get(i);
            v = lookupHashedName(v + keySuffix);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Name a parameter contributes to a method key: the overrideNames entry if there is one,
     * otherwise getName() with dots as slashes. Primitives stay "int" or "long", and arrays keep
     * their bracket form such as "[Ljava/lang/String;".
     */
    private static String getMappedName(Class type) {
        if (overrideNames.containsKey(type)) {
            return (String) overrideNames.get(type);
        }
        return type.getName().replace('.', '/');
    }

    /**
     * Returns the cached list for this class name or builds and caches it. The returned list is
     * the cached instance, so changing it would alter every later lookup for that name.
     */
    private static ArrayList getSupertypes(Class targetClass) {
        String targetClassName = targetClass.getName();
        ArrayList candidate = (ArrayList) hierarchyCache.get(targetClassName);
        if (candidate != null) return candidate;
        ArrayList list = new ArrayList();
        // A fresh visited map per build stops an interface reached through several paths from
        // being listed twice.
        collectSupertypes(targetClass, list, new ConcurrentHashMap());
        hierarchyCache.put(targetClassName, list);
        return list;
    }

    /**
     * Walks depth first: the superclass and all of its ancestors come before the class's own
     * interfaces. For C extends B implements I, where B implements J, the list is B,
     * java/lang/Object, J, I.
     */
    private static void collectSupertypes(Class candidate, ArrayList list, ConcurrentHashMap map) {
        Class superType;
        // getSuperclass returns null for Object, interfaces, primitives and void, which ends the
        // superclass chain. Interfaces are therefore walked only through getInterfaces.
        if ((superType = candidate.getSuperclass()) != null && !map.containsKey(superType)) {
            list.add(toInternalName(superType));
            map.put(superType, superType);
            collectSupertypes(superType, list, map);
        }
        Class[] supers = candidate.getInterfaces();
        for (int i = 0; i < supers.length; i++) {
            Class s = supers[i];
            // The visited check comes before the add, so each supertype appears once, at its first
            // depth-first position.
            if (!map.containsKey(s)) {
                list.add(toInternalName(s));
                map.put(s, s);
                collectSupertypes(s, list, map);
            }
        }
    }

    /**
     * Array classes keep their descriptor form from getName(), with only dots replaced.
     */
    private static String toInternalName(Class s) {
        return s.getName().replace('.', '/');
    }

    /**
     * Per-index cache of decodeString results, parallel to encodedStrings.
     */
    private static final String[] decodedStrings;

    /**
     * Decodes the stored string at the given index once, using a seed, and caches the result.
     */
    private static String decodeString(int offset, int pos) {
        // The offset argument is XORed with 0x686E and masked to 16 bits to form the array index,
        // so an argument equal to 0x686E selects index 0. The pos argument supplies the two
        // starting key bytes.
        offset = (offset ^ 0x686E) & 0xFFFF;
        // Each index is decoded on first request and reused afterwards. Concurrent first calls may
        // both decode, but they produce equal interned strings.
        if (decodedStrings[offset] == null) {
            char[] chars = encodedStrings[offset].toCharArray();
            int shift;
            // The low byte of the first encoded char picks a base value from this table. Values 0
            // through 254 are listed, and 255 takes the default.
            switch (chars[0] & 0xFF) {
                case 0:
                    shift = 0xbf;
                    break;
                case 1:
                    shift = 0xe1;
                    break;
                case 2:
                    shift = 0xc0;
                    break;
                case 3:
                    shift = 0x82;
                    break;
                case 4:
                    shift = 0x9e;
                    break;
                case 5:
                    shift = 0xdb;
                    break;
                case 6:
                    shift = 0xcf;
                    break;
                case 7:
                    shift = 0x70;
                    break;
                case 8:
                    shift = 0xd8;
                    break;
                case 9:
                    shift = 0x64;
                    break;
                case 10:
                    shift = 0x08;
                    break;
                case 11:
                    shift = 0xa8;
                    break;
                case 12:
                    shift = 0x6f;
                    break;
                case 13:
                    shift = 0xb2;
                    break;
                case 14:
                    shift = 0xad;
                    break;
                case 15:
                    shift = 0xe4;
                    break;
                case 16:
                    shift = 0x50;
                    break;
                case 17:
                    shift = 0xf8;
                    break;
                case 18:
                    shift = 0xbc;
                    break;
                case 19:
                    shift = 0xca;
                    break;
                case 20:
                    shift = 0xcd;
                    break;
                case 21:
                    shift = 0xf2;
                    break;
                case 22:
                    shift = 0xb9;
                    break;
                case 23:
                    shift = 0x6c;
                    break;
                case 24:
                    shift = 0x20;
                    break;
                case 25:
                    shift = 0xa7;
                    break;
                case 26:
                    shift = 0xc4;
                    break;
                case 27:
                    shift = 0x46;
                    break;
                case 28:
                    shift = 0xfb;
                    break;
                case 29:
                    shift = 0x8f;
                    break;
                case 30:
                    shift = 0x1b;
                    break;
                case 31:
                    shift = 0x7a;
                    break;
                case 32:
                    shift = 0x29;
                    break;
                case 33:
                    shift = 0xe2;
                    break;
                case 34:
                    shift = 0xb4;
                    break;
                case 35:
                    shift = 0x92;
                    break;
                case 36:
                    shift = 0x43;
                    break;
                case 37:
                    shift = 0xf3;
                    break;
                case 38:
                    shift = 0x69;
                    break;
                case 39:
                    shift = 0x06;
                    break;
                case 40:
                    shift = 0xb6;
                    break;
                case 41:
                    shift = 0x8d;
                    break;
                case 42:
                    shift = 0xc8;
                    break;
                case 43:
                    shift = 0x6d;
                    break;
                case 44:
                    shift = 0xa9;
                    break;
                case 45:
                    shift = 0xd3;
                    break;
                case 46:
                    shift = 0xb1;
                    break;
                case 47:
                    shift = 0x3f;
                    break;
                case 48:
                    shift = 0xdd;
                    break;
                case 49:
                    shift = 0x26;
                    break;
                case 50:
                    shift = 0xe8;
                    break;
                case 51:
                    shift = 0x75;
                    break;
                case 52:
                    shift = 0x14;
                    break;
                case 53:
                    shift = 0x62;
                    break;
                case 54:
                    shift = 0x5c;
                    break;
                case 55:
                    shift = 0x01;
                    break;
                case 56:
                    shift = 0x4c;
                    break;
                case 57:
                    shift = 0xab;
                    break;
                case 58:
                    shift = 0x22;
                    break;
                case 59:
                    shift = 0x8b;
                    break;
                case 60:
                    shift = 0xbb;
                    break;
                case 61:
                    shift = 0x53;
                    break;
                case 62:
                    shift = 0x0c;
                    break;
                case 63:
                    shift = 0x0d;
                    break;
                case 64:
                    shift = 0x6e;
                    break;
                case 65:
                    shift = 0x80;
                    break;
                case 66:
                    shift = 0x5b;
                    break;
                case 67:
                    shift = 0xc3;
                    break;
                case 68:
                    shift = 0x55;
                    break;
                case 69:
                    shift = 0xfd;
                    break;
                case 70:
                    shift = 0xd5;
                    break;
                case 71:
                    shift = 0xb5;
                    break;
                case 72:
                    shift = 0xe9;
                    break;
                case 73:
                    shift = 0x7f;
                    break;
                case 74:
                    shift = 0xfc;
                    break;
                case 75:
                    shift = 0xa6;
                    break;
                case 76:
                    shift = 0x3b;
                    break;
                case 77:
                    shift = 0x3d;
                    break;
                case 78:
                    shift = 0x7e;
                    break;
                case 79:
                    shift = 0x5d;
                    break;
                case 80:
                    shift = 0x68;
                    break;
                case 81:
                    shift = 0xae;
                    break;
                case 82:
                    shift = 0x1f;
                    break;
                case 83:
                    shift = 0x3c;
                    break;
                case 84:
                    shift = 0x71;
                    break;
                case 85:
                    shift = 0x2e;
                    break;
                case 86:
                    shift = 0x66;
                    break;
                case 87:
                    shift = 0x7d;
                    break;
                case 88:
                    shift = 0xe6;
                    break;
                case 89:
                    shift = 0x4e;
                    break;
                case 90:
                    shift = 0xfe;
                    break;
                case 91:
                    shift = 0x2b;
                    break;
                case 92:
                    shift = 0xc1;
                    break;
                case 93:
                    shift = 0x47;
                    break;
                case 94:
                    shift = 0xf1;
                    break;
                case 95:
                    shift = 0xd4;
                    break;
                case 96:
                    shift = 0xa5;
                    break;
                case 97:
                    shift = 0xec;
                    break;
                case 98:
                    shift = 0x02;
                    break;
                case 99:
                    shift = 0xa1;
                    break;
                case 100:
                    shift = 0x73;
                    break;
                case 101:
                    shift = 0x04;
                    break;
                case 102:
                    shift = 0x30;
                    break;
                case 103:
                    shift = 0x33;
                    break;
                case 104:
                    shift = 0x6a;
                    break;
                case 105:
                    shift = 0x9d;
                    break;
                case 106:
                    shift = 0xc7;
                    break;
                case 107:
                    shift = 0x1d;
                    break;
                case 108:
                    shift = 0x42;
                    break;
                case 109:
                    shift = 0x87;
                    break;
                case 110:
                    shift = 0x19;
                    break;
                case 111:
                    shift = 0xa2;
                    break;
                case 112:
                    shift = 0xa3;
                    break;
                case 113:
                    shift = 0x7c;
                    break;
                case 114:
                    shift = 0x67;
                    break;
                case 115:
                    shift = 0x4a;
                    break;
                case 116:
                    shift = 0x98;
                    break;
                case 117:
                    shift = 0x34;
                    break;
                case 118:
                    shift = 0x81;
                    break;
                case 119:
                    shift = 0xc5;
                    break;
                case 120:
                    shift = 0x40;
                    break;
                case 121:
                    shift = 0xda;
                    break;
                case 122:
                    shift = 0x4f;
                    break;
                case 123:
                    shift = 0xb7;
                    break;
                case 124:
                    shift = 0x93;
                    break;
                case 125:
                    shift = 0x23;
                    break;
                case 126:
                    shift = 0x51;
                    break;
                case 127:
                    shift = 0x5f;
                    break;
                case 128:
                    shift = 0x63;
                    break;
                case 129:
                    shift = 0x11;
                    break;
                case 130:
                    shift = 0x99;
                    break;
                case 131:
                    shift = 0x1e;
                    break;
                case 132:
                    shift = 0x4b;
                    break;
                case 133:
                    shift = 0x49;
                    break;
                case 134:
                    shift = 0xb0;
                    break;
                case 135:
                    shift = 0x9c;
                    break;
                case 136:
                    shift = 0x16;
                    break;
                case 137:
                    shift = 0xee;
                    break;
                case 138:
                    shift = 0x95;
                    break;
                case 139:
                    shift = 0xd6;
                    break;
                case 140:
                    shift = 0x78;
                    break;
                case 141:
                    shift = 0xcc;
                    break;
                case 142:
                    shift = 0x54;
                    break;
                case 143:
                    shift = 0x96;
                    break;
                case 144:
                    shift = 0x52;
                    break;
                case 145:
                    shift = 0x1a;
                    break;
                case 146:
                    shift = 0x0b;
                    break;
                case 147:
                    shift = 0x79;
                    break;
                case 148:
                    shift = 0xc2;
                    break;
                case 149:
                    shift = 0x76;
                    break;
                case 150:
                    shift = 0xde;
                    break;
                case 151:
                    shift = 0xdc;
                    break;
                case 152:
                    shift = 0x05;
                    break;
                case 153:
                    shift = 0x25;
                    break;
                case 154:
                    shift = 0x0f;
                    break;
                case 155:
                    shift = 0xce;
                    break;
                case 156:
                    shift = 0x4d;
                    break;
                case 157:
                    shift = 0xc9;
                    break;
                case 158:
                    shift = 0x5a;
                    break;
                case 159:
                    shift = 0x0e;
                    break;
                case 160:
                    shift = 0x3e;
                    break;
                case 161:
                    shift = 0xcb;
                    break;
                case 162:
                    shift = 0x7b;
                    break;
                case 163:
                    shift = 0x3a;
                    break;
                case 164:
                    shift = 0x72;
                    break;
                case 165:
                    shift = 0xf6;
                    break;
                case 166:
                    shift = 0x61;
                    break;
                case 167:
                    shift = 0x2f;
                    break;
                case 168:
                    shift = 0xd7;
                    break;
                case 169:
                    shift = 0x27;
                    break;
                case 170:
                    shift = 0xf4;
                    break;
                case 171:
                    shift = 0xc6;
                    break;
                case 172:
                    shift = 0x85;
                    break;
                case 173:
                    shift = 0x91;
                    break;
                case 174:
                    shift = 0x8c;
                    break;
                case 175:
                    shift = 0xf5;
                    break;
                case 176:
                    shift = 0x03;
                    break;
                case 177:
                    shift = 0x12;
                    break;
                case 178:
                    shift = 0x15;
                    break;
                case 179:
                    shift = 0xb3;
                    break;
                case 180:
                    shift = 0x39;
                    break;
                case 181:
                    shift = 0xac;
                    break;
                case 182:
                    shift = 0x74;
                    break;
                case 183:
                    shift = 0x45;
                    break;
                case 184:
                    shift = 0x57;
                    break;
                case 185:
                    shift = 0xd9;
                    break;
                case 186:
                    shift = 0x38;
                    break;
                case 187:
                    shift = 0x35;
                    break;
                case 188:
                    shift = 0xb8;
                    break;
                case 189:
                    shift = 0x37;
                    break;
                case 190:
                    shift = 0xd1;
                    break;
                case 191:
                    shift = 0xfa;
                    break;
                case 192:
                    shift = 0xe5;
                    break;
                case 193:
                    shift = 0xba;
                    break;
                case 194:
                    shift = 0x90;
                    break;
                case 195:
                    shift = 0x8a;
                    break;
                case 196:
                    shift = 0x5e;
                    break;
                case 197:
                    shift = 0xf7;
                    break;
                case 198:
                    shift = 0x60;
                    break;
                case 199:
                    shift = 0x48;
                    break;
                case 200:
                    shift = 0x2d;
                    break;
                case 201:
                    shift = 0xa4;
                    break;
                case 202:
                    shift = 0x9a;
                    break;
                case 203:
                    shift = 0x6b;
                    break;
                case 204:
                    shift = 0xaf;
                    break;
                case 205:
                    shift = 0xef;
                    break;
                case 206:
                    shift = 0x0a;
                    break;
                case 207:
                    shift = 0x1c;
                    break;
                case 208:
                    shift = 0xff;
                    break;
                case 209:
                    shift = 0x8e;
                    break;
                case 210:
                    shift = 0x17;
                    break;
                case 211:
                    shift = 0x32;
                    break;
                case 212:
                    shift = 0xdf;
                    break;
                case 213:
                    shift = 0x89;
                    break;
                case 214:
                    shift = 0x28;
                    break;
                case 215:
                    shift = 0xbe;
                    break;
                case 216:
                    shift = 0xd2;
                    break;
                case 217:
                    shift = 0xf9;
                    break;
                case 218:
                    shift = 0x65;
                    break;
                case 219:
                    shift = 0xd0;
                    break;
                case 220:
                    shift = 0x2c;
                    break;
                case 221:
                    shift = 0xe0;
                    break;
                case 222:
                    shift = 0xe3;
                    break;
                case 223:
                    shift = 0x13;
                    break;
                case 224:
                    shift = 0xe7;
                    break;
                case 225:
                    shift = 0xea;
                    break;
                case 226:
                    shift = 0xf0;
                    break;
                case 227:
                    shift = 0x31;
                    break;
                case 228:
                    shift = 0x18;
                    break;
                case 229:
                    shift = 0xaa;
                    break;
                case 230:
                    shift = 0xa0;
                    break;
                case 231:
                    shift = 0x36;
                    break;
                case 232:
                    shift = 0x41;
                    break;
                case 233:
                    shift = 0x9b;
                    break;
                case 234:
                    shift = 0x09;
                    break;
                case 235:
                    shift = 0x10;
                    break;
                case 236:
                    shift = 0xeb;
                    break;
                case 237:
                    shift = 0x97;
                    break;
                case 238:
                    shift = 0x58;
                    break;
                case 239:
                    shift = 0x88;
                    break;
                case 240:
                    shift = 0x59;
                    break;
                case 241:
                    shift = 0x94;
                    break;
                case 242:
                    shift = 0xed;
                    break;
                case 243:
                    shift = 0x86;
                    break;
                case 244:
                    shift = 0x44;
                    break;
                case 245:
                    shift = 0x24;
                    break;
                case 246:
                    shift = 0x9f;
                    break;
                case 247:
                    shift = 0x56;
                    break;
                case 248:
                    shift = 0x07;
                    break;
                case 249:
                    shift = 0x77;
                    break;
                case 250:
                    shift = 0x00;
                    break;
                case 251:
                    shift = 0x83;
                    break;
                case 252:
                    shift = 0x2a;
                    break;
                case 253:
                    shift = 0x21;
                    break;
                case 254:
                    shift = 0xbd;
                    break;
                default:
                    shift = 0x84;
                    break;
            }
            int base = shift;
            // Each starting key byte is one byte of pos minus base, wrapped into 0..255. With pos
            // 0x1234 and base 0x40, the low byte 0x34-0x40 = -12 becomes 244 (0xF4), and the high
            // byte 0x12-0x40 = -46 becomes 210 (0xD2). A negative pos still works, because the
            // masks take its two's-complement bytes.
            int keyLow = (pos & 0xFF) - base;
            if (keyLow < 0) keyLow += 0x100;
            int keyHigh = ((pos & 0xFFFF) >>> 8) - base;
            if (keyHigh < 0) keyHigh += 0x100;
            // even and odd positions use separate rolling keys, each fed by the decoded char
            for (int i = 0; i < chars.length; i++) {
                // Both keys stay within 0..255, so only the low 8 bits of each char change. The
                // first char, already used to pick base, is decoded as well.
                if (i % 2 == 0) {
                    chars[i] ^= keyLow;
                    // The next key is the old key rotated left 5 bits within a byte, XORed with
                    // the decoded char and masked to 8 bits. Key 0x81 gives 0x1020 | 0x10 =
                    // 0x1030, and XOR with a decoded 'A' (0x41) then masking gives 0x71. Because
                    // decoded output feeds the key, a wrong char corrupts every later char of the
                    // same parity.
                    keyLow = ((keyLow << 5 | (keyLow >>> 3)) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] ^= keyHigh;
                    keyHigh = ((keyHigh << 5 | (keyHigh >>> 3)) ^ chars[i]) & 0xFF;
                }
            }
            // Interned so equal decoded strings share one instance, both across indexes and with
            // matching string literals.
            decodedStrings[offset] = new String(chars).intern();
        }
        return decodedStrings[offset];
    }

    /**
     * Encoded source strings, indexed the same way as decodedStrings. The first char of each
     * selects the base value in decodeString.
     */
    private static final String[] encodedStrings;

    static {
        decodedStrings = null;
        encodedStrings = null;
    }
}
