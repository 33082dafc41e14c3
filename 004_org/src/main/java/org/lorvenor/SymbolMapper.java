/*
 * Maps class descriptors, method names and field names to other names through a hashed lookup
 * table, and returns the input unchanged whenever no entry matches. remapDescriptor, remapMethod
 * and remapField build a key from the internal class name and separator-joined parts, then pass it
 * to lookupMapping. lookupMapping hashes the key with the shared digest, finds an encoded name in
 * digestToName and XOR-decodes it in xorWithKey using a second hash of the key plus salt. Hits and
 * misses are both cached in mappingCache. Method and field lookups that fail on the class itself
 * are retried on each supertype, which getHierarchy computes once per class name. When digest is
 * null, each of the three public methods returns its argument untouched.
 */
package org.lorvenor;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static and shared between threads, so the caches are concurrent maps and every use
 * of the digest is synchronized on it.
 */
public class SymbolMapper {
    private static int unusedCount;
    /**
     * Appended to the lookup key before the second hash in xorWithKey, so the decoded name depends
     * on both the key and this value.
     */
    private static String salt;
    private static final boolean debugEnabled = false;
    /**
     * Placed between the parts of every lookup key, e.g. internal class name, separator, member
     * name.
     */
    private static String separator;
    /**
     * Charset used to turn keys into bytes before hashing; an unsupported name raises an exception
     * that is caught and ignored where it is used.
     */
    private static String charsetName;
    /**
     * Shared hash instance: reset, update and digest are stateful, so each use runs inside
     * synchronized (digest). A null value turns all remapping off.
     */
    private static MessageDigest digest;
    /**
     * Lookup key to decoded name, or to the literal "" for a key already known to have no entry.
     */
    private static ConcurrentHashMap mappingCache;
    /**
     * Class name to the ordered list of internal names of its supertypes, built by
     * collectSupertypes.
     */
    private static ConcurrentHashMap hierarchyCache;
    /**
     * Signed hash value to still-encoded name, filled by putDecodedEntry.
     */
    private static ConcurrentHashMap digestToName;
    /**
     * Class to the name used for it as a parameter type in method keys, in place of its internal
     * name.
     */
    private static ConcurrentHashMap classNameOverrides;
    /**
     * Indexed by the slot computed in decodeString; each slot is decoded at most once into the
     * array below.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Each record is a length-prefixed name followed by a length-prefixed base-36 digest.
    private static void putDecodedEntry(ConcurrentHashMap map, String entry) {
        int length = entry.length();
        int index = 0;
        // do-while reads at least one record, so an empty entry throws at charAt(0) instead of
        // adding nothing.
        do {
            char nameLength = entry.charAt(index++);
            String value = entry.substring(index, index += nameLength);
            char digestLength = entry.charAt(index++);
            String mapKey = entry.substring(index, index += digestLength);
            // Parsing in base 36 gives a BigInteger that can equal the one lookupMapping builds
            // from hash bytes; a leading '-' in the digest part gives a negative key, matching
            // signed hashes.
            map.put(new BigInteger(mapKey, 36), value);
        } while (index < length);
    }

    /**
     * Feeds each decoded record string into the map in order, so a repeated digest keeps the name
     * from the later record.
     */
    private static void loadEntries(ConcurrentHashMap map) {
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7250, -26488));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7234, -19475));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7259, 23000));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7254, -23333));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7248, 9308));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7260, -12029));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7249, 6386));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7237, 7140));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7232, -29556));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7255, 20856));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7263, -910));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7252, 25077));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7256, -19139));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7251, 902));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7235, 16251));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7261, -32186));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7236, 27344));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7233, 5931));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7257, 28124));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7253, -31364));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7258, 8986));
        SymbolMapper.putDecodedEntry(map, SymbolMapper.decodeString(7262, 19823));
    }

    private static void loadSecondEntryBlock(ConcurrentHashMap map) {}

    private static void loadThirdEntryBlock(ConcurrentHashMap map) {}

    private static void loadFourthEntryBlock(ConcurrentHashMap map) {}

    private static void loadFifthEntryBlock(ConcurrentHashMap map) {}

    private static void loadSixthEntryBlock(ConcurrentHashMap map) {}

    private static void loadSeventhEntryBlock(ConcurrentHashMap map) {}

    private static void loadEighthEntryBlock(ConcurrentHashMap map) {}

    private static void loadNinthEntryBlock(ConcurrentHashMap map) {}

    private static void loadTenthEntryBlock(ConcurrentHashMap map) {}

    private static void loadEleventhEntryBlock(ConcurrentHashMap map) {}

    public static String remapDescriptor(String descriptor) {
        if (digest == null) {
            return descriptor;
        }
        try {
            String name;
            // lastIndexOf plus one is both the array depth and the start of the element type:
            // "[[La/B;" gives 2 and element "La/B;", while a plain "La/B;" gives 0.
            int arrayDepth = descriptor.lastIndexOf("[") + 1;
            String type = descriptor.substring(arrayDepth);
            // Primitive array element types such as "[I" have no table entry, so they return at
            // once.
            if (arrayDepth > 0 && type.length() == 1) {
                return descriptor;
            }
            boolean isObject = false;
            // An object type "La/B;" is looked up as "a/B" and wrapped back in L and ; afterwards.
            if (type.charAt(0) == 'L' && type.charAt(type.length() - 1) == ';') {
                isObject = true;
                type = type.substring(1, type.length() - 1);
            }
            boolean isExternal = false;
            // Dotted names are looked up in slash form and converted back afterwards.
            if (type.indexOf('.') > -1) {
                isExternal = true;
                type = type.replace('.', '/');
            }
            // Class keys are the name followed by one separator, which keeps them distinct from
            // member keys that carry more after the separator.
            if ((name = SymbolMapper.lookupMapping(new StringBuilder().append(type).append(separator).toString())) == null) {
                return descriptor;
            }
            if (isExternal) {
                name = name.replace('/', '.');
            }
            StringBuilder remapped = new StringBuilder();
            // Rebuilds the descriptor with the same number of brackets, e.g. "[La/B;" whose mapped
            // name is "x/Y" becomes "[Lx/Y;".
            for (int i = 0; i < arrayDepth; ++i) {
                remapped.append('[');
            }
            if (isObject) {
                remapped.append('L');
            }
            remapped.append(name);
            if (isObject) {
                remapped.append(';');
            }
            return remapped.toString();
        } catch (Throwable ex) {
            return descriptor;
        }
    }

    public static String remapMethod(String methodName, Class clazz, Class[] paramTypes) {
        if (digest == null || clazz == null) {
            return methodName;
        }
        try {
            // Class.getName uses dots, while keys use the slash form, so "a.B" becomes "a/B".
            String name = clazz.getName().replace('.', '/');
            // Builds separator, name, separator, then each parameter type followed by a separator:
            // method run(String) in a.B gives "a/B" + s + "run" + s + "java/lang/String" + s.
            StringBuilder signature = new StringBuilder();
            signature.append(separator);
            signature.append(methodName);
            signature.append(separator);
            // A null parameter array is handled like an empty one, leaving the key ending in name
            // plus separator.
            if (paramTypes != null && paramTypes.length > 0) {
                for (int i = 0; i < paramTypes.length; ++i) {
                    // mapClassName is used here so that any override in classNameOverrides
                    // replaces the parameter's internal name.
                    signature.append(SymbolMapper.mapClassName(paramTypes[i]));
                    signature.append(separator);
                }
            }
            String description = signature.toString();
            // The declaring class is tried first; only on a miss are supertypes searched with the
            // same key suffix.
            String remapped = SymbolMapper.lookupMapping(new StringBuilder().append(name).append(description).toString());
            if (remapped != null) {
                return remapped;
            }
            // The first supertype in getHierarchy order that has an entry decides the result.
            String inherited = SymbolMapper.lookupInHierarchy(clazz, description);
            if (inherited == null) {
                return methodName;
            }
            return inherited;
        } catch (Throwable ex) {
            return methodName;
        }
    }

    public static String remapField(Class clazz, String fieldName) {
        if (digest == null || clazz == null) {
            return fieldName;
        }
        try {
            String name = clazz.getName().replace('.', '/');
            // Field keys end right after the field name, with no trailing separator, so field x
            // and no-argument method x of one class give different keys.
            StringBuilder signature = new StringBuilder();
            signature.append(separator);
            signature.append(fieldName);
            String description = signature.toString();
            String remapped = SymbolMapper.lookupMapping(new StringBuilder().append(name).append(description).toString());
            if (remapped != null) {
                return remapped;
            }
            // Supertypes are searched in the same order as for methods, so a field declared on a
            // superclass or interface is still found.
            String inherited = SymbolMapper.lookupInHierarchy(clazz, description);
            if (inherited == null) {
                return fieldName;
            }
            return inherited;
        } catch (Throwable ex) {
            return fieldName;
        }
    }

    private static String lookupMapping(String key) {
        // Only a null from the cache leads to hashing below; a cached "" skips straight to the
        // final check.
        String value = (String)mappingCache.get(key);
        if (value == null && value != "") {
            byte[] keyHash;
            // The three digest calls must run without another thread interleaving, as the digest
            // keeps running state between them.
            synchronized (digest) {
                digest.reset();
                try {
                    digest.update(key.getBytes(charsetName));
                } catch (UnsupportedEncodingException ex) {
                }
                keyHash = digest.digest();
            }
            // The signed byte-array constructor gives the same numeric form as the base-36 keys
            // parsed in putDecodedEntry.
            BigInteger keyHashBigInt = new BigInteger(keyHash);
            value = (String)digestToName.get(keyHashBigInt);
            if (value != null) {
                // The table stores names in encoded form; the key that found them is also what
                // decodes them.
                value = SymbolMapper.xorWithKey(key, value);
                mappingCache.put(key, value);
            } else {
                // The "" stored for a miss is a string literal, so it is the same interned
                // instance that the reference comparison below tests, and repeated misses skip the
                // hash.
                mappingCache.put(key, "");
            }
        }
        return value == "" ? null : value;
    }

    private static String xorWithKey(String key, String encoded) {
        byte[] keyHash = null;
        try {
            // Salting gives a hash different from the one used to find the entry, and that hash is
            // used as the XOR stream.
            keyHash = new StringBuilder().append(key).append(salt).toString().getBytes(charsetName);
        } catch (UnsupportedEncodingException ex) {
        }
        // Same lock as in lookupMapping, since both methods share the one digest.
        synchronized (digest) {
            digest.reset();
            digest.update(keyHash);
            keyHash = digest.digest();
        }
        char[] encodedChars = encoded.toCharArray();
        StringBuilder sb = new StringBuilder(encodedChars.length);
        for (int i = 0; i < encodedChars.length; ++i) {
            // Both branches pick byte i mod n for an n-byte hash, so the hash repeats as a cycle;
            // with n = 20, char 25 uses byte 5.
            int keyByte = i < keyHash.length - 1 ? keyHash[i] : keyHash[i % keyHash.length];
            // The signed byte widens with its sign, so byte 0x80 (-128) XORed with 'a' (0x61)
            // gives char 0xFFE1; applying the same step again restores the original char.
            sb.append((char)(encodedChars[i] ^ keyByte));
        }
        return sb.toString();
    }

    private static String lookupInHierarchy(Class clazz, String keyFragment) {
        // The list comes from the cache after the first call for this class name.
        ArrayList nameList = SymbolMapper.getHierarchy(clazz);
        int size = nameList.size();
        // The class itself is not in the list; callers try it before this search.
        for (int i = 0; i < size; ++i) {
            String result = SymbolMapper.lookupMapping(new StringBuilder().append((String)nameList.get(i)).append(keyFragment).toString());
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private static String mapClassName(Class clazz) {
        // Overrides take precedence; otherwise the name is turned into slash form like
        // internalName.
        if (classNameOverrides.containsKey(clazz)) {
            return (String)classNameOverrides.get(clazz);
        }
        return clazz.getName().replace('.', '/');
    }

    private static ArrayList getHierarchy(Class clazz) {
        String className = clazz.getName();
        // Cached by class name, so the supertype walk runs only for a name's first lookup; two
        // concurrent first lookups may both walk, and the later put replaces the earlier list.
        ArrayList nameList = (ArrayList)hierarchyCache.get(className);
        if (nameList != null) {
            return nameList;
        }
        nameList = new ArrayList();
        // The visited map is fresh per walk, so it only prevents the same supertype appearing
        // twice within one class's list.
        ConcurrentHashMap visited = new ConcurrentHashMap();
        SymbolMapper.collectSupertypes(clazz, nameList, visited);
        hierarchyCache.put(className, nameList);
        return nameList;
    }

    private static void collectSupertypes(Class clazz, ArrayList supertypeList, ConcurrentHashMap visitedTypes) {
        // Depth first: the whole superclass chain, including the interfaces found along it, comes
        // before this class's own interfaces.
        Class superClass = clazz.getSuperclass();
        if (superClass != null && !visitedTypes.containsKey(superClass)) {
            supertypeList.add(SymbolMapper.internalName(superClass));
            visitedTypes.put(superClass, superClass);
            SymbolMapper.collectSupertypes(superClass, supertypeList, visitedTypes);
        }
        Class[] interfaces = clazz.getInterfaces();
        // Interfaces report a null superclass, so for them only this loop runs.
        for (int i = 0; i < interfaces.length; ++i) {
            Class iface = interfaces[i];
            if (visitedTypes.containsKey(iface)) continue;
            supertypeList.add(SymbolMapper.internalName(iface));
            visitedTypes.put(iface, iface);
            SymbolMapper.collectSupertypes(iface, supertypeList, visitedTypes);
        }
    }

    private static String internalName(Class clazz) {
        // Nested classes keep their dollar sign, e.g. "a.B$C" becomes "a/B$C".
        return clazz.getName().replace('.', '/');
    }

    // Decodes and caches one of the obfuscated string constants.
    private static String decodeString(int id, int seed) {
        // Turns the id into an array index; id 7250 gives slot 3.
        int slot = (id ^ 0x1C51) & 0xFFFF;
        // Slots are decoded lazily without a lock; two threads may decode the same slot, and both
        // produce the same string.
        if (decodedStrings[slot] == null) {
            char[] in = encodedStrings[slot].toCharArray();
            // The first char's low 8 bits, in the range 0 to 255, select a starting value from a
            // fixed table, with 255 taking the default branch.
            int initialValue = switch (in[0] & 0xFF) {
                case 0 -> 139;
                case 1 -> 78;
                case 2 -> 249;
                case 3 -> 158;
                case 4 -> 63;
                case 5 -> 238;
                case 6 -> 221;
                case 7 -> 118;
                case 8 -> 62;
                case 9 -> 70;
                case 10 -> 242;
                case 11 -> 133;
                case 12 -> 74;
                case 13 -> 60;
                case 14 -> 153;
                case 15 -> 79;
                case 16 -> 80;
                case 17 -> 163;
                case 18 -> 240;
                case 19 -> 91;
                case 20 -> 66;
                case 21 -> 225;
                case 22 -> 83;
                case 23 -> 48;
                case 24 -> 218;
                case 25 -> 97;
                case 26 -> 31;
                case 27 -> 113;
                case 28 -> 192;
                case 29 -> 129;
                case 30 -> 193;
                case 31 -> 33;
                case 32 -> 68;
                case 33 -> 197;
                case 34 -> 112;
                case 35 -> 231;
                case 36 -> 71;
                case 37 -> 132;
                case 38 -> 154;
                case 39 -> 143;
                case 40 -> 73;
                case 41 -> 209;
                case 42 -> 13;
                case 43 -> 184;
                case 44 -> 210;
                case 45 -> 64;
                case 46 -> 28;
                case 47 -> 30;
                case 48 -> 174;
                case 49 -> 110;
                case 50 -> 88;
                case 51 -> 216;
                case 52 -> 245;
                case 53 -> 114;
                case 54 -> 120;
                case 55 -> 171;
                case 56 -> 253;
                case 57 -> 232;
                case 58 -> 239;
                case 59 -> 19;
                case 60 -> 194;
                case 61 -> 128;
                case 62 -> 251;
                case 63 -> 46;
                case 64 -> 145;
                case 65 -> 104;
                case 66 -> 200;
                case 67 -> 223;
                case 68 -> 140;
                case 69 -> 198;
                case 70 -> 213;
                case 71 -> 188;
                case 72 -> 182;
                case 73 -> 53;
                case 74 -> 10;
                case 75 -> 227;
                case 76 -> 86;
                case 77 -> 56;
                case 78 -> 204;
                case 79 -> 179;
                case 80 -> 41;
                case 81 -> 67;
                case 82 -> 235;
                case 83 -> 34;
                case 84 -> 173;
                case 85 -> 99;
                case 86 -> 9;
                case 87 -> 116;
                case 88 -> 230;
                case 89 -> 212;
                case 90 -> 196;
                case 91 -> 162;
                case 92 -> 220;
                case 93 -> 89;
                case 94 -> 161;
                case 95 -> 109;
                case 96 -> 151;
                case 97 -> 144;
                case 98 -> 165;
                case 99 -> 141;
                case 100 -> 105;
                case 101 -> 55;
                case 102 -> 205;
                case 103 -> 92;
                case 104 -> 84;
                case 105 -> 122;
                case 106 -> 82;
                case 107 -> 123;
                case 108 -> 164;
                case 109 -> 27;
                case 110 -> 47;
                case 111 -> 0;
                case 112 -> 181;
                case 113 -> 234;
                case 114 -> 186;
                case 115 -> 52;
                case 116 -> 167;
                case 117 -> 207;
                case 118 -> 6;
                case 119 -> 150;
                case 120 -> 69;
                case 121 -> 43;
                case 122 -> 87;
                case 123 -> 98;
                case 124 -> 233;
                case 125 -> 1;
                case 126 -> 119;
                case 127 -> 108;
                case 128 -> 190;
                case 129 -> 175;
                case 130 -> 224;
                case 131 -> 8;
                case 132 -> 126;
                case 133 -> 156;
                case 134 -> 241;
                case 135 -> 96;
                case 136 -> 81;
                case 137 -> 2;
                case 138 -> 183;
                case 139 -> 130;
                case 140 -> 202;
                case 141 -> 76;
                case 142 -> 214;
                case 143 -> 250;
                case 144 -> 219;
                case 145 -> 58;
                case 146 -> 65;
                case 147 -> 136;
                case 148 -> 168;
                case 149 -> 228;
                case 150 -> 26;
                case 151 -> 61;
                case 152 -> 217;
                case 153 -> 246;
                case 154 -> 222;
                case 155 -> 199;
                case 156 -> 14;
                case 157 -> 124;
                case 158 -> 206;
                case 159 -> 203;
                case 160 -> 17;
                case 161 -> 142;
                case 162 -> 18;
                case 163 -> 107;
                case 164 -> 166;
                case 165 -> 111;
                case 166 -> 237;
                case 167 -> 146;
                case 168 -> 255;
                case 169 -> 170;
                case 170 -> 254;
                case 171 -> 23;
                case 172 -> 44;
                case 173 -> 100;
                case 174 -> 40;
                case 175 -> 195;
                case 176 -> 236;
                case 177 -> 187;
                case 178 -> 95;
                case 179 -> 50;
                case 180 -> 159;
                case 181 -> 101;
                case 182 -> 178;
                case 183 -> 208;
                case 184 -> 11;
                case 185 -> 90;
                case 186 -> 49;
                case 187 -> 248;
                case 188 -> 201;
                case 189 -> 247;
                case 190 -> 148;
                case 191 -> 106;
                case 192 -> 22;
                case 193 -> 215;
                case 194 -> 72;
                case 195 -> 157;
                case 196 -> 4;
                case 197 -> 93;
                case 198 -> 177;
                case 199 -> 59;
                case 200 -> 16;
                case 201 -> 121;
                case 202 -> 102;
                case 203 -> 103;
                case 204 -> 20;
                case 205 -> 39;
                case 206 -> 85;
                case 207 -> 125;
                case 208 -> 38;
                case 209 -> 54;
                case 210 -> 45;
                case 211 -> 131;
                case 212 -> 176;
                case 213 -> 35;
                case 214 -> 172;
                case 215 -> 211;
                case 216 -> 180;
                case 217 -> 36;
                case 218 -> 185;
                case 219 -> 25;
                case 220 -> 51;
                case 221 -> 155;
                case 222 -> 226;
                case 223 -> 244;
                case 224 -> 94;
                case 225 -> 115;
                case 226 -> 21;
                case 227 -> 137;
                case 228 -> 32;
                case 229 -> 3;
                case 230 -> 12;
                case 231 -> 77;
                case 232 -> 24;
                case 233 -> 29;
                case 234 -> 15;
                case 235 -> 252;
                case 236 -> 147;
                case 237 -> 229;
                case 238 -> 138;
                case 239 -> 191;
                case 240 -> 152;
                case 241 -> 117;
                case 242 -> 135;
                case 243 -> 127;
                case 244 -> 75;
                case 245 -> 134;
                case 246 -> 160;
                case 247 -> 5;
                case 248 -> 149;
                case 249 -> 169;
                case 250 -> 42;
                case 251 -> 189;
                case 252 -> 243;
                case 253 -> 57;
                case 254 -> 37;
                default -> 7;
            };
            // The low byte of seed minus the starting value, wrapped into 0..255: a low byte of 10
            // with a start of 139 gives -129, then 127.
            int evenKey = (seed & 0xFF) - initialValue;
            if (evenKey < 0) evenKey += 256;
            // The second byte of seed gives the key for odd positions; a seed of -1 masks to
            // 0xFFFF, so both bytes are 255.
            int oddKey = ((seed & 0xFFFF) >>> 8) - initialValue;
            if (oddKey < 0) oddKey += 256;
            // Even and odd positions each carry their own running key, and every key depends on
            // earlier decoded chars, so decoding must start from index 0.
            for (int i = 0; i < in.length; i++) {
                boolean even = i % 2 == 0;
                if (even) {
                    in[i] = (char)(in[i] ^ evenKey);
                    // Rotates the 8-bit key right by 3 and mixes in the char just decoded; key 1
                    // rotates to 32 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ in[i]) & 0xFF;
                }
                else {
                    in[i] = (char)(in[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ in[i]) & 0xFF;
                }
            }
            decodedStrings[slot] = new String(in);
            // Interning makes repeated calls for a slot return one shared instance, equal to any
            // identical literal.
            decodedStrings[slot] = decodedStrings[slot].intern();
        }
        return decodedStrings[slot];
    }

    static {
        encodedStrings = null;
        decodedStrings = null;
    }
}
