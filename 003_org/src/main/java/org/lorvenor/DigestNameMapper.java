/*
 * Translates class, method and field names and type descriptors through a table keyed by message
 * digests. Each public remap method builds a delimiter-separated lookup key, and lookupName
 * digests that key and looks the resulting number up in hashNameMap. A hit is turned into readable
 * text by XOR with a second digest taken over the key plus salt. When a method or field key misses
 * for the given class, the same suffix is retried with the internal name of each supertype, in the
 * order collectSupertypes records them. Results, misses included, are cached per key in remapCache
 * and per class name in hierarchyCache, and a null hash makes each public remap method return its
 * input unchanged.
 */
package org.lorvenor;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DigestNameMapper {
    private static int mode;
    /**
     * Appended to the lookup key before the second digest in xorWithDigest, so the bytes that
     * unmask a name differ from the bytes that find it in hashNameMap.
     */
    private static String salt;
    /**
     * Charset name passed to getBytes for every string that is digested; an
     * UnsupportedEncodingException from it is caught and ignored at both call sites.
     */
    private static String encoding;
    /**
     * Single MessageDigest shared by lookupName and xorWithDigest; it is reset before each use,
     * and a null value makes remapDescriptor, remapMethod and remapField return their input
     * unchanged.
     */
    private static MessageDigest hash;
    /**
     * Maps the digest of a lookup key, as a signed BigInteger, to the masked name text read by
     * loadCompressedAndHashMap; keys must equal new BigInteger(digest) exactly to match.
     */
    private static ConcurrentHashMap hashNameMap;
    /**
     * Per-Class replacement for the internal name used when a parameter type is written into a
     * method lookup key.
     */
    private static ConcurrentHashMap classHashOverrides;
    private static final boolean debug = false;
    /**
     * Separator placed between the parts of every lookup key; class keys end with it, method keys
     * end with it after the last parameter, and field keys do not end with it.
     */
    private static String delimiter;
    /**
     * Lookup key to unmasked name, or to the literal "" for a key whose digest is not in
     * hashNameMap, so each key is digested at most once while its entry stays.
     */
    private static ConcurrentHashMap remapCache;
    /**
     * Class name to the ordered list of internal supertype names built by getHierarchy.
     */
    private static ConcurrentHashMap hierarchyCache;
    /**
     * Source strings for decode, indexed by the slot computed from the string id.
     */
    private static final String[] encoded;
    /**
     * Decoded form of each encoded slot, filled lazily by decode and shared by all later calls for
     * the same slot.
     */
    private static final String[] decoded;

    /**
     * Fills the given map from twenty-two strings produced by decode, each parsed by
     * loadCompressedAndHashMap; entries from later strings replace earlier ones on equal keys
     * because put overwrites.
     */
    private static void loadNameTables(ConcurrentHashMap map) {
        loadCompressedAndHashMap(map, decode(-8248, 28453));
        loadCompressedAndHashMap(map, decode(-8233, 24037));
        loadCompressedAndHashMap(map, decode(-8226, -22036));
        loadCompressedAndHashMap(map, decode(-8231, -10183));
        loadCompressedAndHashMap(map, decode(-8240, 920));
        loadCompressedAndHashMap(map, decode(-8236, -22472));
        loadCompressedAndHashMap(map, decode(-8239, -18181));
        loadCompressedAndHashMap(map, decode(-8243, -15222));
        loadCompressedAndHashMap(map, decode(-8237, 4981));
        loadCompressedAndHashMap(map, decode(-8234, 6597));
        loadCompressedAndHashMap(map, decode(-8238, 27828));
        loadCompressedAndHashMap(map, decode(-8235, 9338));
        loadCompressedAndHashMap(map, decode(-8247, -18474));
        loadCompressedAndHashMap(map, decode(-8246, 21791));
        loadCompressedAndHashMap(map, decode(-8228, 13083));
        loadCompressedAndHashMap(map, decode(-8232, 1752));
        loadCompressedAndHashMap(map, decode(-8225, -3064));
        loadCompressedAndHashMap(map, decode(-8244, -5182));
        loadCompressedAndHashMap(map, decode(-8230, 4261));
        loadCompressedAndHashMap(map, decode(-8227, -18309));
        loadCompressedAndHashMap(map, decode(-8245, 7290));
        loadCompressedAndHashMap(map, decode(-8229, -20581));
    }

    private static void populateB(ConcurrentHashMap map) {
    }

    private static void populateC(ConcurrentHashMap map) {
    }

    private static void populateD(ConcurrentHashMap map) {
    }

    private static void populateE(ConcurrentHashMap map) {
    }

    private static void populateF(ConcurrentHashMap map) {
    }

    private static void populateG(ConcurrentHashMap map) {
    }

    private static void populateH(ConcurrentHashMap map) {
    }

    private static void populateI(ConcurrentHashMap map) {
    }

    private static void populateJ(ConcurrentHashMap map) {
    }

    private static void populateK(ConcurrentHashMap map) {
    }

    // Reads length-prefixed pairs of (name, base-36 hash) and stores them as hash -> name.
    private static void loadCompressedAndHashMap(ConcurrentHashMap map, String data) {
        // The loop runs at least once, so an empty string fails at the first charAt with
        // StringIndexOutOfBoundsException rather than leaving the map untouched.
        int r = data.length();
        int i = 0;
        do {
            char c = data.charAt(i++);
            String s1 = data.substring(i, i + c);
            i += s1.length();
            c = data.charAt(i++);
            // The second field is a base-36 number, optionally signed, so "1z" parses to 1*36 + 35
            // = 71 and entry 71 -> "abc" is stored.
            String s2 = data.substring(i, i + c);
            i += s2.length();
            // The stored value is the still-masked text; it is unmasked only on lookup, with the
            // lookup key as part of the XOR source.
            map.put(new BigInteger(s2, 36), s1);
        } while(i < r);
    }

    /**
     * Remaps a type name or descriptor, keeping its array brackets, its L...; wrapper and its dot
     * or slash form, and returns the input itself when nothing matches or any Throwable occurs.
     */
    public static String remapDescriptor(String desc) {
        if(hash == null) {
            return desc;
        }
        try {
            // Counts array dimensions as one past the last '[', so "[[LBar;" gives 2 and a name
            // with no bracket gives 0.
            int arrayDims = desc.lastIndexOf("[") + 1;
            String f = desc.substring(arrayDims);
            // Skips arrays of a single-letter element such as "[I", whose element is a primitive
            // code; non-array input always enters, whatever its length.
            if(arrayDims <= 0 || f.length() != 1) {
                boolean objectType = false;
                // An empty element makes charAt(0) throw StringIndexOutOfBoundsException, which
                // the catch below turns into returning desc.
                if(f.charAt(0) == 'L' && f.charAt(f.length() - 1) == ';') {
                    f = f.substring(1, f.length() - 1);
                    objectType = true;
                }
                // Keys are always in slash form, so a dotted name is converted here and the result
                // converted back at the end to match the caller's style.
                boolean containsDot = f.indexOf('.') > -1;
                if(containsDot) {
                    f = f.replace('.', '/');
                }
                // Type keys are the internal name followed by one delimiter; for example
                // "[[Lfoo.Bar;" is looked up as "foo/Bar" plus delimiter and rebuilt as "[[L" +
                // result with dots + ";".
                String result = lookupName(new StringBuilder().append(f).append(delimiter).toString());
                if(result == null) {
                    return desc;
                }
                if(containsDot) {
                    result = result.replace('/', '.');
                }
                StringBuilder sb = new StringBuilder();
                // Rewrites exactly arrayDims brackets, so the dimension count of the input is
                // preserved in the output.
                for(int i = 0; i < arrayDims; i++) {
                    sb.append('[');
                }
                if(objectType) {
                    sb.append('L');
                }
                sb.append(result);
                if(objectType) {
                    sb.append(';');
                }
                return sb.toString();
            }
            return desc;
        } catch(Throwable e) {
        }
        return desc;
    }

    /**
     * Remaps a method name for a class and parameter types, returning the original name when the
     * class is null, no key matches, or any Throwable occurs.
     */
    public static String remapMethod(String method, Class c, Class[] args) {
        if(hash == null) {
            return method;
        } else if(c == null) {
            return method;
        } else {
            try {
                // Owner part of the key, in slash form; a nested class keeps its '$' since only
                // dots are replaced.
                String f = c.getName().replace('.', '/');
                StringBuilder sb = new StringBuilder();
                sb.append(delimiter);
                sb.append(method);
                sb.append(delimiter);
                // Each parameter contributes its owner string followed by a delimiter, so with
                // delimiter "#" a method m(String) on a.B is keyed "a/B#m#java/lang/String#" and a
                // method with no or null args is keyed "a/B#m#".
                if(args != null && args.length > 0) {
                    for(int i = 0; i < args.length; i++) {
                        sb.append(remapDescriptorOwner(args[i]));
                        sb.append(delimiter);
                    }
                }
                // The key without the owner is saved before the insert, because findInHierarchy
                // prepends each supertype name to this same suffix.
                String s = sb.toString();
                sb.insert(0, f);
                String res = lookupName(sb.toString());
                if(res != null) {
                    return res;
                } else {
                    // Only consulted when the exact declaring class misses; the first supertype
                    // whose key matches supplies the name.
                    res = findInHierarchy(c, s);
                    return res == null ? method : res;
                }
            } catch(Throwable e) {
                // Any failure, including one thrown during lookup, yields the unmapped name.
                return method;
            }
        }
    }

    /**
     * Remaps a field name for a class, falling back to the supertypes and finally to the given
     * name.
     */
    public static String remapField(Class c, String field) {
        if(hash == null) {
            return field;
        } else if(c == null) {
            return field;
        } else {
            try {
                String f = c.getName().replace('.', '/');
                StringBuilder sb = new StringBuilder();
                // The field key is owner, delimiter, field name with no trailing delimiter, which
                // keeps it distinct from the key of a no-argument method of the same name.
                sb.append(delimiter);
                sb.append(field);
                String r = sb.toString();
                sb.insert(0, f);
                String res = lookupName(sb.toString());
                if(res != null) {
                    return res;
                } else {
                    // The suffix r starts with the delimiter, so each supertype name prepended to
                    // it forms a complete field key.
                    res = findInHierarchy(c, r);
                    return res == null ? field : res;
                }
            } catch(Throwable e) {
            }
            return field;
        }
    }

    // Looks up the digest of the key in the name table; misses are cached as "".
    private static synchronized String lookupName(String lookupKey) {
        String value = (String)remapCache.get(lookupKey);
        // Only a key with nothing cached is digested; a cached name or the cached miss marker
        // skips straight to the return logic.
        if(value == null && value != "") {
            hash.reset();
            try {
                // If the charset is rejected the update is skipped, and the digest is then taken
                // over no input.
                hash.update(lookupKey.getBytes(encoding));
            } catch(UnsupportedEncodingException e) {
            }

            byte[] newKey = hash.digest();
            // The digest bytes are read as a signed two's-complement number, which is how the
            // base-36 keys in hashNameMap must be written to match.
            BigInteger bigInt = new BigInteger(newKey);
            value = (String)hashNameMap.get(bigInt);
            if(value != null) {
                value = xorWithDigest(lookupKey, value);
                remapCache.put(lookupKey, value);
            } else {
                // Stores the literal "" as a miss marker; the reference comparison below matches
                // it because string literals are interned and therefore identical.
                remapCache.put(lookupKey, "");
            }
        }

        // Translates the miss marker back to null, which every caller treats as not found.
        if(value == "") {
            return null;
        } else {
            return value;
        }
    }

    // Decrypts the stored name by XOR with the digest of key + salt.
    private static String xorWithDigest(String lookupKey, String encrypted) {
        hash.reset();
        byte[] saltedKey = null;
        try {
            // Salt makes this digest differ from the one used to find the entry, so the same key
            // yields two unrelated byte sequences.
            saltedKey = new StringBuilder().append(lookupKey).append(salt).toString().getBytes(encoding);
        } catch(UnsupportedEncodingException e) {
        }

        hash.update(saltedKey);
        byte[] newKey = hash.digest();
        char[] cipherChars = encrypted.toCharArray();
        StringBuilder decrypted = new StringBuilder(cipherChars.length);
        // Both branches pick digest byte i for every index inside the digest and wrap with i %
        // length afterwards; with a 20-byte digest, char 25 uses byte 5.
        for(int i = 0; i < cipherChars.length; i++) {
            char x = 0;
            if(i < newKey.length - 1) {
                // Casting a byte to char sign-extends, so a negative digest byte such as -1
                // becomes 0xFFFF and also flips the high eight bits of the char.
                x = (char)newKey[i];
            } else {
                x = (char)newKey[i % newKey.length];
            }
            char c = cipherChars[i];
            // XOR is its own inverse, so applying this with the same key and salt to the clear
            // name gives back the stored text.
            char clear = (char)(c ^ x);
            decrypted.append(clear);
        }
        return decrypted.toString();
    }

    /**
     * Tries prefix + suffix for each cached supertype name in list order and returns the first
     * name found, or null after the whole list misses.
     */
    private static String findInHierarchy(Class c, String suffix) {
        ArrayList hierarchy = getHierarchy(c);
        int size = hierarchy.size();
        for(int i = 0; i < size; i++) {
            String f = (String)hierarchy.get(i);
            String res = lookupName(new StringBuilder().append(f).append(suffix).toString());
            if(res != null) {
                return res;
            }
        }

        return null;
    }

    /**
     * Uses the override when present, otherwise the slash form of Class.getName(), so an array
     * parameter contributes "[Ljava/lang/String;" and a primitive contributes "int".
     */
    private static String remapDescriptorOwner(Class c) {
        return classHashOverrides.containsKey(c)?(String)classHashOverrides.get(c):c.getName().replace('.', '/');
    }

    /**
     * Builds the supertype list once per class name and serves later requests from hierarchyCache;
     * concurrent first calls may each build a list, and the last put is the one kept.
     */
    private static ArrayList getHierarchy(Class c) {
        String className = c.getName();
        ArrayList res = (ArrayList)hierarchyCache.get(className);
        if(res != null) {
            return res;
        } else {
            res = new ArrayList();
            // A fresh visited map per build ensures each supertype appears once in this list even
            // when it is reachable along several paths.
            collectSupertypes(c, res, new ConcurrentHashMap());
            hierarchyCache.put(className, res);
            return res;
        }
    }

    /**
     * Depth-first walk that appends the superclass chain first, then each interface followed by
     * its own superinterfaces. For C extends B implements I, where B has no interfaces, the order
     * is B, Object, I. The starting class itself is never added.
     */
    private static void collectSupertypes(Class current, ArrayList res, ConcurrentHashMap visited) {
        Class superClass = current.getSuperclass();
        // Interfaces and Object have a null superclass, so the walk up the class chain stops
        // there.
        if(superClass != null && !visited.containsKey(superClass)) {
            res.add(internalName(superClass));
            visited.put(superClass, superClass);
            collectSupertypes(superClass, res, visited);
        }

        // getInterfaces returns only directly declared interfaces; inherited ones are reached
        // through the recursive calls on superclasses and superinterfaces.
        Class[] interfaces = current.getInterfaces();

        for(int i = 0; i < interfaces.length; ++i) {
            Class iface = interfaces[i];
            // An interface already reached via another path is skipped, so shared superinterfaces
            // are neither listed twice nor walked again.
            if(!visited.containsKey(iface)) {
                res.add(internalName(iface));
                visited.put(iface, iface);
                collectSupertypes(iface, res, visited);
            }
        }
    }

    /**
     * Converts a binary class name to the slash form used in every lookup key.
     */
    private static String internalName(Class c) {
        return c.getName().replace('.', '/');
    }

    // Decrypts an obfuscated string constant and caches the interned result.
    private static String decode(int stringId, int keySeed) {
        // XOR with a fixed constant and masking to the low 16 bits gives the slot, so only the low
        // 16 bits of stringId affect which entry is used.
        int stringSlot = (stringId ^ 0xffffdfd9) & 0xffff;
        // A slot is decrypted once; afterwards decoded[stringSlot] is returned directly and
        // keySeed is no longer consulted for it.
        if(decoded[stringSlot] == null) {
            char[] data = encoded[stringSlot].toCharArray();
            int tableSeed = 0;
            // The low byte of the first char picks a seed from a fixed table; all 256 byte values
            // are covered, with the default arm taking the one value the cases omit.
            switch(data[0] & 255) {
                case 0:
                    tableSeed = 152;
                    break;
                case 1:
                    tableSeed = 4;
                    break;
                case 2:
                    tableSeed = 222;
                    break;
                case 3:
                    tableSeed = 215;
                    break;
                case 4:
                    tableSeed = 244;
                    break;
                case 5:
                    tableSeed = 172;
                    break;
                case 6:
                    tableSeed = 18;
                    break;
                case 7:
                    tableSeed = 164;
                    break;
                case 8:
                    tableSeed = 64;
                    break;
                case 9:
                    tableSeed = 229;
                    break;
                case 10:
                    tableSeed = 182;
                    break;
                case 11:
                    tableSeed = 0;
                    break;
                case 12:
                    tableSeed = 118;
                    break;
                case 13:
                    tableSeed = 134;
                    break;
                case 14:
                    tableSeed = 201;
                    break;
                case 15:
                    tableSeed = 7;
                    break;
                case 16:
                    tableSeed = 120;
                    break;
                case 17:
                    tableSeed = 249;
                    break;
                case 18:
                    tableSeed = 160;
                    break;
                case 19:
                    tableSeed = 220;
                    break;
                case 20:
                    tableSeed = 190;
                    break;
                case 21:
                    tableSeed = 180;
                    break;
                case 22:
                    tableSeed = 228;
                    break;
                case 23:
                    tableSeed = 6;
                    break;
                case 24:
                    tableSeed = 223;
                    break;
                case 25:
                    tableSeed = 177;
                    break;
                case 26:
                    tableSeed = 119;
                    break;
                case 27:
                    tableSeed = 221;
                    break;
                case 28:
                    tableSeed = 94;
                    break;
                case 29:
                    tableSeed = 44;
                    break;
                case 30:
                    tableSeed = 42;
                    break;
                case 31:
                    tableSeed = 23;
                    break;
                case 32:
                    tableSeed = 171;
                    break;
                case 33:
                    tableSeed = 163;
                    break;
                case 34:
                    tableSeed = 138;
                    break;
                case 35:
                    tableSeed = 105;
                    break;
                case 36:
                    tableSeed = 99;
                    break;
                case 37:
                    tableSeed = 26;
                    break;
                case 38:
                    tableSeed = 106;
                    break;
                case 39:
                    tableSeed = 216;
                    break;
                case 40:
                    tableSeed = 56;
                    break;
                case 41:
                    tableSeed = 101;
                    break;
                case 42:
                    tableSeed = 139;
                    break;
                case 43:
                    tableSeed = 242;
                    break;
                case 44:
                    tableSeed = 185;
                    break;
                case 45:
                    tableSeed = 91;
                    break;
                case 46:
                    tableSeed = 174;
                    break;
                case 47:
                    tableSeed = 243;
                    break;
                case 48:
                    tableSeed = 135;
                    break;
                case 49:
                    tableSeed = 236;
                    break;
                case 50:
                    tableSeed = 130;
                    break;
                case 51:
                    tableSeed = 74;
                    break;
                case 52:
                    tableSeed = 81;
                    break;
                case 53:
                    tableSeed = 84;
                    break;
                case 54:
                    tableSeed = 168;
                    break;
                case 55:
                    tableSeed = 253;
                    break;
                case 56:
                    tableSeed = 121;
                    break;
                case 57:
                    tableSeed = 234;
                    break;
                case 58:
                    tableSeed = 61;
                    break;
                case 59:
                    tableSeed = 102;
                    break;
                case 60:
                    tableSeed = 179;
                    break;
                case 61:
                    tableSeed = 131;
                    break;
                case 62:
                    tableSeed = 161;
                    break;
                case 63:
                    tableSeed = 37;
                    break;
                case 64:
                    tableSeed = 181;
                    break;
                case 65:
                    tableSeed = 22;
                    break;
                case 66:
                    tableSeed = 107;
                    break;
                case 67:
                    tableSeed = 202;
                    break;
                case 68:
                    tableSeed = 38;
                    break;
                case 69:
                    tableSeed = 117;
                    break;
                case 70:
                    tableSeed = 86;
                    break;
                case 71:
                    tableSeed = 104;
                    break;
                case 72:
                    tableSeed = 1;
                    break;
                case 73:
                    tableSeed = 97;
                    break;
                case 74:
                    tableSeed = 90;
                    break;
                case 75:
                    tableSeed = 82;
                    break;
                case 76:
                    tableSeed = 150;
                    break;
                case 77:
                    tableSeed = 33;
                    break;
                case 78:
                    tableSeed = 9;
                    break;
                case 79:
                    tableSeed = 69;
                    break;
                case 80:
                    tableSeed = 132;
                    break;
                case 81:
                    tableSeed = 209;
                    break;
                case 82:
                    tableSeed = 110;
                    break;
                case 83:
                    tableSeed = 124;
                    break;
                case 84:
                    tableSeed = 145;
                    break;
                case 85:
                    tableSeed = 148;
                    break;
                case 86:
                    tableSeed = 154;
                    break;
                case 87:
                    tableSeed = 78;
                    break;
                case 88:
                    tableSeed = 188;
                    break;
                case 89:
                    tableSeed = 112;
                    break;
                case 90:
                    tableSeed = 93;
                    break;
                case 91:
                    tableSeed = 186;
                    break;
                case 92:
                    tableSeed = 54;
                    break;
                case 93:
                    tableSeed = 224;
                    break;
                case 94:
                    tableSeed = 115;
                    break;
                case 95:
                    tableSeed = 200;
                    break;
                case 96:
                    tableSeed = 137;
                    break;
                case 97:
                    tableSeed = 213;
                    break;
                case 98:
                    tableSeed = 251;
                    break;
                case 99:
                    tableSeed = 31;
                    break;
                case 100:
                    tableSeed = 92;
                    break;
                case 101:
                    tableSeed = 88;
                    break;
                case 102:
                    tableSeed = 194;
                    break;
                case 103:
                    tableSeed = 123;
                    break;
                case 104:
                    tableSeed = 170;
                    break;
                case 105:
                    tableSeed = 184;
                    break;
                case 106:
                    tableSeed = 126;
                    break;
                case 107:
                    tableSeed = 47;
                    break;
                case 108:
                    tableSeed = 65;
                    break;
                case 109:
                    tableSeed = 48;
                    break;
                case 110:
                    tableSeed = 235;
                    break;
                case 111:
                    tableSeed = 149;
                    break;
                case 112:
                    tableSeed = 45;
                    break;
                case 113:
                    tableSeed = 176;
                    break;
                case 114:
                    tableSeed = 162;
                    break;
                case 115:
                    tableSeed = 77;
                    break;
                case 116:
                    tableSeed = 231;
                    break;
                case 117:
                    tableSeed = 255;
                    break;
                case 118:
                    tableSeed = 210;
                    break;
                case 119:
                    tableSeed = 79;
                    break;
                case 120:
                    tableSeed = 75;
                    break;
                case 121:
                    tableSeed = 32;
                    break;
                case 122:
                    tableSeed = 157;
                    break;
                case 123:
                    tableSeed = 19;
                    break;
                case 124:
                    tableSeed = 207;
                    break;
                case 125:
                    tableSeed = 76;
                    break;
                case 126:
                    tableSeed = 116;
                    break;
                case 127:
                    tableSeed = 63;
                    break;
                case 128:
                    tableSeed = 2;
                    break;
                case 129:
                    tableSeed = 232;
                    break;
                case 130:
                    tableSeed = 147;
                    break;
                case 131:
                    tableSeed = 98;
                    break;
                case 132:
                    tableSeed = 39;
                    break;
                case 133:
                    tableSeed = 3;
                    break;
                case 134:
                    tableSeed = 198;
                    break;
                case 135:
                    tableSeed = 169;
                    break;
                case 136:
                    tableSeed = 240;
                    break;
                case 137:
                    tableSeed = 11;
                    break;
                case 138:
                    tableSeed = 83;
                    break;
                case 139:
                    tableSeed = 144;
                    break;
                case 140:
                    tableSeed = 50;
                    break;
                case 141:
                    tableSeed = 55;
                    break;
                case 142:
                    tableSeed = 136;
                    break;
                case 143:
                    tableSeed = 100;
                    break;
                case 144:
                    tableSeed = 5;
                    break;
                case 145:
                    tableSeed = 46;
                    break;
                case 146:
                    tableSeed = 155;
                    break;
                case 147:
                    tableSeed = 187;
                    break;
                case 148:
                    tableSeed = 204;
                    break;
                case 149:
                    tableSeed = 241;
                    break;
                case 150:
                    tableSeed = 192;
                    break;
                case 151:
                    tableSeed = 233;
                    break;
                case 152:
                    tableSeed = 125;
                    break;
                case 153:
                    tableSeed = 254;
                    break;
                case 154:
                    tableSeed = 66;
                    break;
                case 155:
                    tableSeed = 183;
                    break;
                case 156:
                    tableSeed = 167;
                    break;
                case 157:
                    tableSeed = 239;
                    break;
                case 158:
                    tableSeed = 43;
                    break;
                case 159:
                    tableSeed = 111;
                    break;
                case 160:
                    tableSeed = 73;
                    break;
                case 161:
                    tableSeed = 143;
                    break;
                case 162:
                    tableSeed = 166;
                    break;
                case 163:
                    tableSeed = 29;
                    break;
                case 164:
                    tableSeed = 8;
                    break;
                case 165:
                    tableSeed = 197;
                    break;
                case 166:
                    tableSeed = 133;
                    break;
                case 167:
                    tableSeed = 52;
                    break;
                case 168:
                    tableSeed = 60;
                    break;
                case 169:
                    tableSeed = 122;
                    break;
                case 170:
                    tableSeed = 40;
                    break;
                case 171:
                    tableSeed = 114;
                    break;
                case 172:
                    tableSeed = 142;
                    break;
                case 173:
                    tableSeed = 14;
                    break;
                case 174:
                    tableSeed = 178;
                    break;
                case 175:
                    tableSeed = 226;
                    break;
                case 176:
                    tableSeed = 246;
                    break;
                case 177:
                    tableSeed = 51;
                    break;
                case 178:
                    tableSeed = 217;
                    break;
                case 179:
                    tableSeed = 252;
                    break;
                case 180:
                    tableSeed = 59;
                    break;
                case 181:
                    tableSeed = 196;
                    break;
                case 182:
                    tableSeed = 10;
                    break;
                case 183:
                    tableSeed = 49;
                    break;
                case 184:
                    tableSeed = 103;
                    break;
                case 185:
                    tableSeed = 71;
                    break;
                case 186:
                    tableSeed = 53;
                    break;
                case 187:
                    tableSeed = 193;
                    break;
                case 188:
                    tableSeed = 140;
                    break;
                case 189:
                    tableSeed = 195;
                    break;
                case 190:
                    tableSeed = 89;
                    break;
                case 191:
                    tableSeed = 15;
                    break;
                case 192:
                    tableSeed = 35;
                    break;
                case 193:
                    tableSeed = 25;
                    break;
                case 194:
                    tableSeed = 214;
                    break;
                case 195:
                    tableSeed = 208;
                    break;
                case 196:
                    tableSeed = 230;
                    break;
                case 197:
                    tableSeed = 34;
                    break;
                case 198:
                    tableSeed = 24;
                    break;
                case 199:
                    tableSeed = 113;
                    break;
                case 200:
                    tableSeed = 247;
                    break;
                case 201:
                    tableSeed = 248;
                    break;
                case 202:
                    tableSeed = 219;
                    break;
                case 203:
                    tableSeed = 27;
                    break;
                case 204:
                    tableSeed = 203;
                    break;
                case 205:
                    tableSeed = 67;
                    break;
                case 206:
                    tableSeed = 237;
                    break;
                case 207:
                    tableSeed = 41;
                    break;
                case 208:
                    tableSeed = 72;
                    break;
                case 209:
                    tableSeed = 13;
                    break;
                case 210:
                    tableSeed = 108;
                    break;
                case 211:
                    tableSeed = 153;
                    break;
                case 212:
                    tableSeed = 141;
                    break;
                case 213:
                    tableSeed = 175;
                    break;
                case 214:
                    tableSeed = 191;
                    break;
                case 215:
                    tableSeed = 129;
                    break;
                case 216:
                    tableSeed = 189;
                    break;
                case 217:
                    tableSeed = 250;
                    break;
                case 218:
                    tableSeed = 70;
                    break;
                case 219:
                    tableSeed = 206;
                    break;
                case 220:
                    tableSeed = 16;
                    break;
                case 221:
                    tableSeed = 199;
                    break;
                case 222:
                    tableSeed = 205;
                    break;
                case 223:
                    tableSeed = 218;
                    break;
                case 224:
                    tableSeed = 85;
                    break;
                case 225:
                    tableSeed = 20;
                    break;
                case 226:
                    tableSeed = 158;
                    break;
                case 227:
                    tableSeed = 87;
                    break;
                case 228:
                    tableSeed = 173;
                    break;
                case 229:
                    tableSeed = 62;
                    break;
                case 230:
                    tableSeed = 28;
                    break;
                case 231:
                    tableSeed = 146;
                    break;
                case 232:
                    tableSeed = 96;
                    break;
                case 233:
                    tableSeed = 238;
                    break;
                case 234:
                    tableSeed = 151;
                    break;
                case 235:
                    tableSeed = 95;
                    break;
                case 236:
                    tableSeed = 17;
                    break;
                case 237:
                    tableSeed = 58;
                    break;
                case 238:
                    tableSeed = 227;
                    break;
                case 239:
                    tableSeed = 57;
                    break;
                case 240:
                    tableSeed = 156;
                    break;
                case 241:
                    tableSeed = 21;
                    break;
                case 242:
                    tableSeed = 159;
                    break;
                case 243:
                    tableSeed = 127;
                    break;
                case 244:
                    tableSeed = 245;
                    break;
                case 245:
                    tableSeed = 68;
                    break;
                case 246:
                    tableSeed = 128;
                    break;
                case 247:
                    tableSeed = 12;
                    break;
                case 248:
                    tableSeed = 36;
                    break;
                case 249:
                    tableSeed = 211;
                    break;
                case 250:
                    tableSeed = 109;
                    break;
                case 251:
                    tableSeed = 212;
                    break;
                case 252:
                    tableSeed = 80;
                    break;
                case 253:
                    tableSeed = 225;
                    break;
                case 254:
                    tableSeed = 30;
                    break;
                default:
                    tableSeed = 165;
            }

            // The same seed is subtracted from both key bytes below, so the first char influences
            // the key of every position.
            int seed = tableSeed;
            // Low byte of keySeed minus the seed, wrapped into 0..255. For example, a low byte of
            // 16 and a seed of 20 give -4 + 256 = 252.
            int evenLaneKey = (keySeed & 255) - seed;
            if(evenLaneKey < 0) {
                evenLaneKey += 256;
            }

            // Masking with 0xffff before >>> 8 takes bits 8 to 15 whatever the sign of keySeed.
            // For example, keySeed -1 gives 0xffff >>> 8 = 255.
            int oddLaneKey = ((keySeed & 0xffff) >>> 8) - seed;
            if(oddLaneKey < 0) {
                oddLaneKey += 256;
            }

            // Even positions use evenLaneKey and odd positions use oddLaneKey, and each stream evolves on
            // its own. data[0], which picked the seed, is XORed here as well.
            for(int i = 0; i < data.length; ++i) {
                if(i % 2 == 0) {
                    data[i] = (char)(data[i] ^ evenLaneKey);
                    // After each char the lane key is rotated right by 3 within eight bits and
                    // XORed with the clear char just produced. For example, key 0x01 rotates to
                    // 0x20, and XOR with 'A' (0x41) gives 0x61 for the next char in that lane.
                    evenLaneKey = (evenLaneKey >>> 3 | evenLaneKey << 5) ^ data[i];
                    // Masking keeps the key in 0..255, so chars above 0xFF affect only its low
                    // byte.
                    evenLaneKey &= 255;
                } else {
                    data[i] = (char)(data[i] ^ oddLaneKey);
                    oddLaneKey = (oddLaneKey >>> 3 | oddLaneKey << 5) ^ data[i];
                    oddLaneKey &= 255;
                }
            }

            // Interning returns the canonical instance for the text, so every decode of the same
            // slot hands back the identical object.
            decoded[stringSlot] = (new String(data)).intern();
        }

        // Returns the cached entry, whether it was just filled or filled by an earlier call.
        return decoded[stringSlot];
    }

    static {
        // Both tables are assigned here, once, when the class is initialized, and cannot be
        // replaced afterwards because they are final.
        encoded = null;
        decoded = null;
    }
}
