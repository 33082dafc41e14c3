package org.lorvenor;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps class, method and field names through a table keyed by message digests of lookup strings.
 * The public methods return their input unchanged while hash is null, for a null class, when no
 * entry exists, or on any Throwable.
 */
public class TBir {
    private static int mode;
    private static String salt;
    private static String encoding;
    private static MessageDigest hash;
    /**
     * Digest of a lookup string as a signed BigInteger, mapped to the stored name.
     */
    private static ConcurrentHashMap hashNameMap;
    /**
     * Per-class owner string used in place of the class name when building method keys for
     * arguments.
     */
    private static ConcurrentHashMap classHashOverrides;
    private static final boolean debug = false;
    private static String delimiter;
    /**
     * Lookup string mapped to its resolved name, or to "" after a miss.
     */
    private static ConcurrentHashMap remapCache;
    /**
     * Class name mapped to the internal names of all its supertypes, in search order.
     */
    private static ConcurrentHashMap hierarchyCache;
    private static final String[] encoded;
    /**
     * Parallel to encoded and filled lazily by decode; null means not yet decrypted.
     */
    private static final String[] decoded;

    /**
     * Loads 22 packed strings in order. Order matters only for duplicate hashes, where a later
     * string overwrites an earlier entry.
     */
    private static void populateA(ConcurrentHashMap map) {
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
        int r = data.length();
        int i = 0;
        // The do-while reads charAt(0) before any check, so data must hold at least one whole
        // pair. Empty or truncated data throws StringIndexOutOfBoundsException.
        do {
            char c = data.charAt(i++);
            String s1 = data.substring(i, i + c);
            i += s1.length();
            c = data.charAt(i++);
            String s2 = data.substring(i, i + c);
            i += s2.length();
            // Parsed base 36 so the key compares equal to the BigInteger built from a digest. A
            // leading '-' gives a negative key.
            map.put(new BigInteger(s2, 36), s1);
        } while(i < r);
    }

    public static String remapDescriptor(String desc) {
        if(hash == null) {
            return desc;
        }
        try {
            // Counts the leading '[' characters, assuming brackets appear only at the start.
            int arrsize = desc.lastIndexOf("[") + 1;
            String f = desc.substring(arrsize);
            // Primitive arrays such as "[I" are returned unchanged. A bare single-char descriptor
            // with no brackets is still looked up.
            if(arrsize <= 0 || f.length() != 1) {
                boolean clsStartEnd = false;
                // An empty descriptor makes charAt(0) throw, which the catch turns into returning
                // desc unchanged.
                if(f.charAt(0) == 'L' && f.charAt(f.length() - 1) == ';') {
                    f = f.substring(1, f.length() - 1);
                    clsStartEnd = true;
                }
                boolean containsDot = f.indexOf('.') > -1;
                if(containsDot) {
                    f = f.replace('.', '/');
                }
                // A class key is its internal name followed by delimiter, for example "foo/Bar" +
                // delimiter.
                String result = lookupName(new StringBuilder().append(f).append(delimiter).toString());
                if(result == null) {
                    return desc;
                }
                // Dotted input gets dotted output. For example, "[Lfoo.Bar;" is looked up as
                // "foo/Bar" and a result "x/y" returns as "[Lx.y;".
                if(containsDot) {
                    result = result.replace('/', '.');
                }
                StringBuilder sb = new StringBuilder();
                for(int i = 0; i < arrsize; i++) {
                    sb.append('[');
                }
                if(clsStartEnd) {
                    sb.append('L');
                }
                sb.append(result);
                if(clsStartEnd) {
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
     * The key is the owner, delimiter, method name, delimiter, then each argument followed by
     * delimiter. With null or empty args, the key ends after the name's delimiter.
     */
    public static String remapMethod(String method, Class c, Class[] args) {
        if(hash == null) {
            return method;
        } else if(c == null) {
            return method;
        } else {
            try {
                String f = c.getName().replace('.', '/');
                StringBuilder sb = new StringBuilder();
                sb.append(delimiter);
                sb.append(method);
                sb.append(delimiter);
                if(args != null && args.length > 0) {
                    for(int i = 0; i < args.length; i++) {
                        // Argument names use the JVM form, so int.class adds "int" and String[]
                        // adds "[Ljava/lang/String;".
                        sb.append(remapDescriptorOwner(args[i]));
                        sb.append(delimiter);
                    }
                }
                // The key without its owner is kept so it can be retried after each supertype's
                // name.
                String s = sb.toString();
                sb.insert(0, f);
                // The declaring class is tried first and supertypes only on a miss. The first hit
                // wins.
                String res = lookupName(sb.toString());
                if(res != null) {
                    return res;
                } else {
                    res = findInHierarchy(c, s);
                    return res == null ? method : res;
                }
            } catch(Throwable e) {
                return method;
            }
        }
    }

    public static String remapField(Class c, String field) {
        if(hash == null) {
            return field;
        } else if(c == null) {
            return field;
        } else {
            try {
                String f = c.getName().replace('.', '/');
                StringBuilder sb = new StringBuilder();
                sb.append(delimiter);
                sb.append(field);
                // A field key is the owner, delimiter, then the field name, with no trailing
                // delimiter.
                String r = sb.toString();
                sb.insert(0, f);
                String res = lookupName(sb.toString());
                if(res != null) {
                    return res;
                } else {
                    res = findInHierarchy(c, r);
                    return res == null ? field : res;
                }
            } catch(Throwable e) {
            }
            return field;
        }
    }

    // Looks up the digest of the key in the name table; misses are cached as "".
    private static synchronized String lookupName(String hash_in) {
        String value = (String)remapCache.get(hash_in);
        if(value == null && value != "") {
            hash.reset();
            try {
                // If encoding is unsupported, the exception is swallowed and the digest is taken
                // over no bytes.
                hash.update(hash_in.getBytes(encoding));
            } catch(UnsupportedEncodingException e) {
            }

            byte[] newKey = hash.digest();
            // BigInteger(byte[]) reads the digest as signed two's complement. Map keys must use
            // the same reading, so digests with the top bit set match only negative keys.
            BigInteger bigInt = new BigInteger(newKey);
            value = (String)hashNameMap.get(bigInt);
            if(value != null) {
                value = xorWithDigest(hash_in, value);
                // The decrypted name is cached, so the digest and XOR run once per key string.
                remapCache.put(hash_in, value);
            } else {
                // A miss is cached as the literal "", so repeated misses skip hashing.
                remapCache.put(hash_in, "");
            }
        }

        // The miss marker is recognised by identity with the interned literal "", so it must be
        // stored as that literal and not as a new empty string.
        if(value == "") {
            return null;
        } else {
            return value;
        }
    }

    // Decrypts the stored name by XOR with the digest of key + salt.
    private static String xorWithDigest(String hash_in, String encrypted) {
        hash.reset();
        byte[] _k = null;
        try {
            // The key is the lookup string followed by salt, so the same stored value decrypts
            // differently under a different salt.
            _k = new StringBuilder().append(hash_in).append(salt).toString().getBytes(encoding);
        } catch(UnsupportedEncodingException e) {
        }

        hash.update(_k);
        byte[] newKey = hash.digest();
        char[] ca = encrypted.toCharArray();
        StringBuilder decrypted = new StringBuilder(ca.length);
        for(int i = 0; i < ca.length; i++) {
            char x = 0;
            // Both branches pick newKey[i % newKey.length], so the digest repeats over longer
            // text. For example, with a 16-byte digest, char 17 uses byte 1.
            if(i < newKey.length - 1) {
                // Casting a byte to char sign-extends it, so a byte of -1 becomes 0xFFFF and also
                // flips the high byte of the char.
                x = (char)newKey[i];
            } else {
                x = (char)newKey[i % newKey.length];
            }
            char c = ca[i];
            char clear = (char)(c ^ x);
            decrypted.append(clear);
        }
        return decrypted.toString();
    }

    /**
     * Tries each supertype's name followed by the suffix in getHierarchy order. It returns the
     * first hit, or null if none match.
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

    private static String remapDescriptorOwner(Class c) {
        return classHashOverrides.containsKey(c)?(String)classHashOverrides.get(c):c.getName().replace('.', '/');
    }

    /**
     * Keyed by name, so classes of the same name from different loaders share one list. The cached
     * list is returned directly and must not be modified.
     */
    private static ArrayList getHierarchy(Class c) {
        String className = c.getName();
        ArrayList res = (ArrayList)hierarchyCache.get(className);
        if(res != null) {
            return res;
        } else {
            res = new ArrayList();
            collectSupertypes(c, res, new ConcurrentHashMap());
            hierarchyCache.put(className, res);
            return res;
        }
    }

    /**
     * Depth-first: the superclass and everything above it come before the current type's own
     * interfaces. For A extends B implements I, with B implements J, the order is B, Object, J, I.
     */
    private static void collectSupertypes(Class current, ArrayList res, ConcurrentHashMap visited) {
        Class superClass = current.getSuperclass();
        // visited keeps an interface reached by several paths from being added twice.
        if(superClass != null && !visited.containsKey(superClass)) {
            res.add(internalName(superClass));
            visited.put(superClass, superClass);
            collectSupertypes(superClass, res, visited);
        }

        // For an interface, getSuperclass is null, so only its superinterfaces are walked.
        Class[] interfaces = current.getInterfaces();

        for(int i = 0; i < interfaces.length; ++i) {
            Class iface = interfaces[i];
            if(!visited.containsKey(iface)) {
                res.add(internalName(iface));
                visited.put(iface, iface);
                collectSupertypes(iface, res, visited);
            }
        }
    }

    private static String internalName(Class c) {
        return c.getName().replace('.', '/');
    }

    // Decrypts an obfuscated string constant and caches the interned result.
    private static String decode(int poscharCount, int neghash) {
        // The result always lies in 0..65535 and must be a valid index into encoded. The same
        // argument always maps to the same slot.
        int offsetrpos = (poscharCount ^ 0xffffdfd9) & 0xffff;
        // Each slot is decrypted at most once and then memoized. Two threads racing here may both
        // decrypt, but they store the same string.
        if(decoded[offsetrpos] == null) {
            char[] data = encoded[offsetrpos].toCharArray();
            int ebb = 0;
            // Only the low byte of the first char selects the seed. Values 0 to 254 come from the
            // table and 255 falls to default.
            switch(data[0] & 255) {
                case 0:
                    ebb = 152;
                    break;
                case 1:
                    ebb = 4;
                    break;
                case 2:
                    ebb = 222;
                    break;
                case 3:
                    ebb = 215;
                    break;
                case 4:
                    ebb = 244;
                    break;
                case 5:
                    ebb = 172;
                    break;
                case 6:
                    ebb = 18;
                    break;
                case 7:
                    ebb = 164;
                    break;
                case 8:
                    ebb = 64;
                    break;
                case 9:
                    ebb = 229;
                    break;
                case 10:
                    ebb = 182;
                    break;
                case 11:
                    ebb = 0;
                    break;
                case 12:
                    ebb = 118;
                    break;
                case 13:
                    ebb = 134;
                    break;
                case 14:
                    ebb = 201;
                    break;
                case 15:
                    ebb = 7;
                    break;
                case 16:
                    ebb = 120;
                    break;
                case 17:
                    ebb = 249;
                    break;
                case 18:
                    ebb = 160;
                    break;
                case 19:
                    ebb = 220;
                    break;
                case 20:
                    ebb = 190;
                    break;
                case 21:
                    ebb = 180;
                    break;
                case 22:
                    ebb = 228;
                    break;
                case 23:
                    ebb = 6;
                    break;
                case 24:
                    ebb = 223;
                    break;
                case 25:
                    ebb = 177;
                    break;
                case 26:
                    ebb = 119;
                    break;
                case 27:
                    ebb = 221;
                    break;
                case 28:
                    ebb = 94;
                    break;
                case 29:
                    ebb = 44;
                    break;
                case 30:
                    ebb = 42;
                    break;
                case 31:
                    ebb = 23;
                    break;
                case 32:
                    ebb = 171;
                    break;
                case 33:
                    ebb = 163;
                    break;
                case 34:
                    ebb = 138;
                    break;
                case 35:
                    ebb = 105;
                    break;
                case 36:
                    ebb = 99;
                    break;
                case 37:
                    ebb = 26;
                    break;
                case 38:
                    ebb = 106;
                    break;
                case 39:
                    ebb = 216;
                    break;
                case 40:
                    ebb = 56;
                    break;
                case 41:
                    ebb = 101;
                    break;
                case 42:
                    ebb = 139;
                    break;
                case 43:
                    ebb = 242;
                    break;
                case 44:
                    ebb = 185;
                    break;
                case 45:
                    ebb = 91;
                    break;
                case 46:
                    ebb = 174;
                    break;
                case 47:
                    ebb = 243;
                    break;
                case 48:
                    ebb = 135;
                    break;
                case 49:
                    ebb = 236;
                    break;
                case 50:
                    ebb = 130;
                    break;
                case 51:
                    ebb = 74;
                    break;
                case 52:
                    ebb = 81;
                    break;
                case 53:
                    ebb = 84;
                    break;
                case 54:
                    ebb = 168;
                    break;
                case 55:
                    ebb = 253;
                    break;
                case 56:
                    ebb = 121;
                    break;
                case 57:
                    ebb = 234;
                    break;
                case 58:
                    ebb = 61;
                    break;
                case 59:
                    ebb = 102;
                    break;
                case 60:
                    ebb = 179;
                    break;
                case 61:
                    ebb = 131;
                    break;
                case 62:
                    ebb = 161;
                    break;
                case 63:
                    ebb = 37;
                    break;
                case 64:
                    ebb = 181;
                    break;
                case 65:
                    ebb = 22;
                    break;
                case 66:
                    ebb = 107;
                    break;
                case 67:
                    ebb = 202;
                    break;
                case 68:
                    ebb = 38;
                    break;
                case 69:
                    ebb = 117;
                    break;
                case 70:
                    ebb = 86;
                    break;
                case 71:
                    ebb = 104;
                    break;
                case 72:
                    ebb = 1;
                    break;
                case 73:
                    ebb = 97;
                    break;
                case 74:
                    ebb = 90;
                    break;
                case 75:
                    ebb = 82;
                    break;
                case 76:
                    ebb = 150;
                    break;
                case 77:
                    ebb = 33;
                    break;
                case 78:
                    ebb = 9;
                    break;
                case 79:
                    ebb = 69;
                    break;
                case 80:
                    ebb = 132;
                    break;
                case 81:
                    ebb = 209;
                    break;
                case 82:
                    ebb = 110;
                    break;
                case 83:
                    ebb = 124;
                    break;
                case 84:
                    ebb = 145;
                    break;
                case 85:
                    ebb = 148;
                    break;
                case 86:
                    ebb = 154;
                    break;
                case 87:
                    ebb = 78;
                    break;
                case 88:
                    ebb = 188;
                    break;
                case 89:
                    ebb = 112;
                    break;
                case 90:
                    ebb = 93;
                    break;
                case 91:
                    ebb = 186;
                    break;
                case 92:
                    ebb = 54;
                    break;
                case 93:
                    ebb = 224;
                    break;
                case 94:
                    ebb = 115;
                    break;
                case 95:
                    ebb = 200;
                    break;
                case 96:
                    ebb = 137;
                    break;
                case 97:
                    ebb = 213;
                    break;
                case 98:
                    ebb = 251;
                    break;
                case 99:
                    ebb = 31;
                    break;
                case 100:
                    ebb = 92;
                    break;
                case 101:
                    ebb = 88;
                    break;
                case 102:
                    ebb = 194;
                    break;
                case 103:
                    ebb = 123;
                    break;
                case 104:
                    ebb = 170;
                    break;
                case 105:
                    ebb = 184;
                    break;
                case 106:
                    ebb = 126;
                    break;
                case 107:
                    ebb = 47;
                    break;
                case 108:
                    ebb = 65;
                    break;
                case 109:
                    ebb = 48;
                    break;
                case 110:
                    ebb = 235;
                    break;
                case 111:
                    ebb = 149;
                    break;
                case 112:
                    ebb = 45;
                    break;
                case 113:
                    ebb = 176;
                    break;
                case 114:
                    ebb = 162;
                    break;
                case 115:
                    ebb = 77;
                    break;
                case 116:
                    ebb = 231;
                    break;
                case 117:
                    ebb = 255;
                    break;
                case 118:
                    ebb = 210;
                    break;
                case 119:
                    ebb = 79;
                    break;
                case 120:
                    ebb = 75;
                    break;
                case 121:
                    ebb = 32;
                    break;
                case 122:
                    ebb = 157;
                    break;
                case 123:
                    ebb = 19;
                    break;
                case 124:
                    ebb = 207;
                    break;
                case 125:
                    ebb = 76;
                    break;
                case 126:
                    ebb = 116;
                    break;
                case 127:
                    ebb = 63;
                    break;
                case 128:
                    ebb = 2;
                    break;
                case 129:
                    ebb = 232;
                    break;
                case 130:
                    ebb = 147;
                    break;
                case 131:
                    ebb = 98;
                    break;
                case 132:
                    ebb = 39;
                    break;
                case 133:
                    ebb = 3;
                    break;
                case 134:
                    ebb = 198;
                    break;
                case 135:
                    ebb = 169;
                    break;
                case 136:
                    ebb = 240;
                    break;
                case 137:
                    ebb = 11;
                    break;
                case 138:
                    ebb = 83;
                    break;
                case 139:
                    ebb = 144;
                    break;
                case 140:
                    ebb = 50;
                    break;
                case 141:
                    ebb = 55;
                    break;
                case 142:
                    ebb = 136;
                    break;
                case 143:
                    ebb = 100;
                    break;
                case 144:
                    ebb = 5;
                    break;
                case 145:
                    ebb = 46;
                    break;
                case 146:
                    ebb = 155;
                    break;
                case 147:
                    ebb = 187;
                    break;
                case 148:
                    ebb = 204;
                    break;
                case 149:
                    ebb = 241;
                    break;
                case 150:
                    ebb = 192;
                    break;
                case 151:
                    ebb = 233;
                    break;
                case 152:
                    ebb = 125;
                    break;
                case 153:
                    ebb = 254;
                    break;
                case 154:
                    ebb = 66;
                    break;
                case 155:
                    ebb = 183;
                    break;
                case 156:
                    ebb = 167;
                    break;
                case 157:
                    ebb = 239;
                    break;
                case 158:
                    ebb = 43;
                    break;
                case 159:
                    ebb = 111;
                    break;
                case 160:
                    ebb = 73;
                    break;
                case 161:
                    ebb = 143;
                    break;
                case 162:
                    ebb = 166;
                    break;
                case 163:
                    ebb = 29;
                    break;
                case 164:
                    ebb = 8;
                    break;
                case 165:
                    ebb = 197;
                    break;
                case 166:
                    ebb = 133;
                    break;
                case 167:
                    ebb = 52;
                    break;
                case 168:
                    ebb = 60;
                    break;
                case 169:
                    ebb = 122;
                    break;
                case 170:
                    ebb = 40;
                    break;
                case 171:
                    ebb = 114;
                    break;
                case 172:
                    ebb = 142;
                    break;
                case 173:
                    ebb = 14;
                    break;
                case 174:
                    ebb = 178;
                    break;
                case 175:
                    ebb = 226;
                    break;
                case 176:
                    ebb = 246;
                    break;
                case 177:
                    ebb = 51;
                    break;
                case 178:
                    ebb = 217;
                    break;
                case 179:
                    ebb = 252;
                    break;
                case 180:
                    ebb = 59;
                    break;
                case 181:
                    ebb = 196;
                    break;
                case 182:
                    ebb = 10;
                    break;
                case 183:
                    ebb = 49;
                    break;
                case 184:
                    ebb = 103;
                    break;
                case 185:
                    ebb = 71;
                    break;
                case 186:
                    ebb = 53;
                    break;
                case 187:
                    ebb = 193;
                    break;
                case 188:
                    ebb = 140;
                    break;
                case 189:
                    ebb = 195;
                    break;
                case 190:
                    ebb = 89;
                    break;
                case 191:
                    ebb = 15;
                    break;
                case 192:
                    ebb = 35;
                    break;
                case 193:
                    ebb = 25;
                    break;
                case 194:
                    ebb = 214;
                    break;
                case 195:
                    ebb = 208;
                    break;
                case 196:
                    ebb = 230;
                    break;
                case 197:
                    ebb = 34;
                    break;
                case 198:
                    ebb = 24;
                    break;
                case 199:
                    ebb = 113;
                    break;
                case 200:
                    ebb = 247;
                    break;
                case 201:
                    ebb = 248;
                    break;
                case 202:
                    ebb = 219;
                    break;
                case 203:
                    ebb = 27;
                    break;
                case 204:
                    ebb = 203;
                    break;
                case 205:
                    ebb = 67;
                    break;
                case 206:
                    ebb = 237;
                    break;
                case 207:
                    ebb = 41;
                    break;
                case 208:
                    ebb = 72;
                    break;
                case 209:
                    ebb = 13;
                    break;
                case 210:
                    ebb = 108;
                    break;
                case 211:
                    ebb = 153;
                    break;
                case 212:
                    ebb = 141;
                    break;
                case 213:
                    ebb = 175;
                    break;
                case 214:
                    ebb = 191;
                    break;
                case 215:
                    ebb = 129;
                    break;
                case 216:
                    ebb = 189;
                    break;
                case 217:
                    ebb = 250;
                    break;
                case 218:
                    ebb = 70;
                    break;
                case 219:
                    ebb = 206;
                    break;
                case 220:
                    ebb = 16;
                    break;
                case 221:
                    ebb = 199;
                    break;
                case 222:
                    ebb = 205;
                    break;
                case 223:
                    ebb = 218;
                    break;
                case 224:
                    ebb = 85;
                    break;
                case 225:
                    ebb = 20;
                    break;
                case 226:
                    ebb = 158;
                    break;
                case 227:
                    ebb = 87;
                    break;
                case 228:
                    ebb = 173;
                    break;
                case 229:
                    ebb = 62;
                    break;
                case 230:
                    ebb = 28;
                    break;
                case 231:
                    ebb = 146;
                    break;
                case 232:
                    ebb = 96;
                    break;
                case 233:
                    ebb = 238;
                    break;
                case 234:
                    ebb = 151;
                    break;
                case 235:
                    ebb = 95;
                    break;
                case 236:
                    ebb = 17;
                    break;
                case 237:
                    ebb = 58;
                    break;
                case 238:
                    ebb = 227;
                    break;
                case 239:
                    ebb = 57;
                    break;
                case 240:
                    ebb = 156;
                    break;
                case 241:
                    ebb = 21;
                    break;
                case 242:
                    ebb = 159;
                    break;
                case 243:
                    ebb = 127;
                    break;
                case 244:
                    ebb = 245;
                    break;
                case 245:
                    ebb = 68;
                    break;
                case 246:
                    ebb = 128;
                    break;
                case 247:
                    ebb = 12;
                    break;
                case 248:
                    ebb = 36;
                    break;
                case 249:
                    ebb = 211;
                    break;
                case 250:
                    ebb = 109;
                    break;
                case 251:
                    ebb = 212;
                    break;
                case 252:
                    ebb = 80;
                    break;
                case 253:
                    ebb = 225;
                    break;
                case 254:
                    ebb = 30;
                    break;
                default:
                    ebb = 165;
            }

            int seed = ebb;
            // Low byte of neghash minus the seed, wrapped into 0..255. For example, a low byte of
            // 16 and a seed of 20 give -4 + 256 = 252.
            int xorhigh = (neghash & 255) - seed;
            if(xorhigh < 0) {
                xorhigh += 256;
            }

            // Masking with 0xffff before >>> 8 takes bits 8 to 15 whatever the sign of neghash.
            // For example, neghash -1 gives 0xffff >>> 8 = 255.
            int xorlow = ((neghash & 0xffff) >>> 8) - seed;
            if(xorlow < 0) {
                xorlow += 256;
            }

            // Even positions use xorhigh and odd positions use xorlow, and each stream evolves on
            // its own. data[0], which picked the seed, is XORed here as well.
            for(int i = 0; i < data.length; ++i) {
                if(i % 2 == 0) {
                    data[i] = (char)(data[i] ^ xorhigh);
                    // (x >>> 3 | x << 5) & 255 rotates the 8-bit key right by 3, e.g. 0x01 becomes
                    // 0x20. The key is then mixed with the char just decrypted, so each key
                    // depends on the plaintext before it. Characters must therefore be processed
                    // strictly in order from index 0.
                    xorhigh = (xorhigh >>> 3 | xorhigh << 5) ^ data[i];
                    xorhigh &= 255;
                } else {
                    data[i] = (char)(data[i] ^ xorlow);
                    xorlow = (xorlow >>> 3 | xorlow << 5) ^ data[i];
                    xorlow &= 255;
                }
            }

            // Interned so that every caller of a slot gets one shared instance.
            decoded[offsetrpos] = (new String(data)).intern();
        }

        return decoded[offsetrpos];
    }

    static {
        encoded = null;
        decoded = null;
    }
}
