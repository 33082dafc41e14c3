/*
 * Translates class names, type descriptors, method names and field names into replacement names,
 * using a table whose keys are hashes of lookup strings and whose values are stored XOR-encoded.
 * Each public remap method builds a lookup key from internal class names joined by separator and
 * passes it to the synchronized lookupHashedName. That method hashes the key with the shared
 * digest, looks the hash up in hashToName, and decodes any hit with a second digest taken over the
 * key plus saltBytes. Results, misses included, are cached in resolvedCache. Method and field
 * lookups that miss on the declaring class retry against its supertypes, whose order is cached per
 * class in hierarchyCache. When digest is null, or when a step throws, each public method returns
 * its input unchanged.
 */
package org.lorvenor;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class HashedNameRemapper
{

	private static int unusedCounter;
	/**
	 * Appended to the lookup key before hashing in xorWithDigest, so the decoding mask differs
	 * from the hash that was used to find the entry.
	 */
	private static String saltBytes;
	/**
	 * Charset used to turn every lookup key into bytes before hashing.
	 */
	private static String charsetName;
	/**
	 * Shared hasher for both the table lookup and the decoding mask. While it is null, every
	 * public remap method returns its input unchanged.
	 */
	private static MessageDigest digest;
	/**
	 * Maps the signed BigInteger form of a key's digest to that key's XOR-encoded replacement
	 * name.
	 */
	private static ConcurrentHashMap hashToName;
	/**
	 * Per-Class replacement for the internal name written into method-key parameter lists by
	 * mapClassName.
	 */
	private static ConcurrentHashMap classOverrides;
	private static final boolean debugEnabled = false;
	/**
	 * Joins the parts of a lookup key. A class key ends with it, a field key has it between class
	 * and field name, and a method key has it around the method name and after each parameter.
	 */
	private static String separator;
	/**
	 * Lookup key to decoded name, or to the "" literal when the key is known to have no entry.
	 */
	private static ConcurrentHashMap resolvedCache;
	/**
	 * Class name to the ordered list of internal names of all its supertypes, built once by
	 * collectHierarchy.
	 */
	private static ConcurrentHashMap hierarchyCache;
	/**
	 * Indexed by the value decodeString derives from its first argument. Entries in decodedStrings
	 * are filled lazily and then reused.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	/**
	 * Fills the given map by decoding each packed record string with decodeString and splitting it
	 * with putPackedEntries, one call per string.
	 */
	private static void putEntries(ConcurrentHashMap map)
	{
		putPackedEntries(map, decodeString(-7287, 25741));
		putPackedEntries(map, decodeString(-7283, 7411));
		putPackedEntries(map, decodeString(-7294, -6489));
		putPackedEntries(map, decodeString(-7282, 20682));
		putPackedEntries(map, decodeString(-7289, 799));
		putPackedEntries(map, decodeString(-7293, -5384));
		putPackedEntries(map, decodeString(-7290, -18005));
		putPackedEntries(map, decodeString(-7291, 16842));
		putPackedEntries(map, decodeString(-7284, -9139));
		putPackedEntries(map, decodeString(-7296, -6006));
		putPackedEntries(map, decodeString(-7280, 21148));
		putPackedEntries(map, decodeString(-7285, 5773));
		putPackedEntries(map, decodeString(-7279, -31643));
		putPackedEntries(map, decodeString(-7273, -8578));
		putPackedEntries(map, decodeString(-7292, -4688));
		putPackedEntries(map, decodeString(-7277, -21473));
		putPackedEntries(map, decodeString(-7295, -5559));
		putPackedEntries(map, decodeString(-7274, -23809));
		putPackedEntries(map, decodeString(-7286, 32679));
		putPackedEntries(map, decodeString(-7288, -26772));
		putPackedEntries(map, decodeString(-7278, -16792));
		putPackedEntries(map, decodeString(-7281, -6020));
	}

	private static void putEntriesPart2(ConcurrentHashMap map)
	{
	}

	private static void putEntriesPart3(ConcurrentHashMap map)
	{
	}

	private static void putEntriesPart4(ConcurrentHashMap map)
	{
	}

	private static void putEntriesPart5(ConcurrentHashMap map)
	{
	}

	private static void putEntriesPart6(ConcurrentHashMap map)
	{
	}

	private static void putEntriesPart7(ConcurrentHashMap map)
	{
	}

	private static void putEntriesPart8(ConcurrentHashMap map)
	{
	}

	private static void putEntriesPart9(ConcurrentHashMap map)
	{
	}

	private static void putEntriesPart10(ConcurrentHashMap map)
	{
	}

	private static void putEntriesPart11(ConcurrentHashMap map)
	{
	}

	// Each record is a length-prefixed name followed by a length-prefixed base-36 hash key.
	private static void putPackedEntries(ConcurrentHashMap target, String encoded)
	{
		int i = 0;
		while (true)
		{
			// Lengths are stored as raw char values, so a single field can be up to 65535 chars
			// long. An empty string throws on this first charAt, so each packed string must hold
			// at least one record.
			int nameLength = encoded.charAt (i++);
			String name = encoded.substring (i, i + nameLength);
			i += name.length();

			int keyLength = encoded.charAt (i++);
			String keyText = encoded.substring (i, i + keyLength);
			i += keyText.length();

			// Base 36 accepts a leading minus sign, which lets these keys match the signed values
			// that lookupHashedName builds with new BigInteger(hashBytes). For example, keyText
			// "-a" becomes -10. A repeated key replaces the earlier name.
			BigInteger key = new BigInteger (keyText, 36);
			target.put (key, name);

			// Records are read back to back until the index reaches the end exactly. A length
			// running past the end throws from substring.
			if (i < encoded.length())
			{
			}
			else
			{
				return;
			}
		}

	}

	/**
	 * Remaps a class name or field-type descriptor in either dotted or slashed form, keeping its
	 * array dimensions. The class part is looked up as its internal name followed by separator,
	 * which is the same layout the method and field keys start with.
	 */
	public static String remapDescriptor(String name)
	{
		if (digest == null)
		{
			return name;
		}

		try
		{
			// lastAt counts the leading array dimensions. For "[[Lcom.x.Y;" the last '[' is at
			// index 1, so lastAt is 2 and s is "Lcom.x.Y;". With no '[' at all, lastAt is 0 and s
			// is the whole name.
			int lastAt = name.lastIndexOf ("[") + 1;
			String s = name.substring (lastAt);

			// An array of a primitive, such as "[I", leaves a one-char s and is returned as given.
			// A bare one-char name without '[' fails the lastAt test and goes on to the branches
			// below.
			if (lastAt > 0 && s.length() == 1)
			{
				return name;
			}
			else if ((s.charAt(0) == 'L') && (s.charAt (s.length() - 1) == ';'))
			{
				// "Lcom.x.Y;" becomes "com.x.Y", which is then turned into the slashed form
				// "com/x/Y" for the lookup. The dots are put back in the result afterwards, so the
				// output keeps the input's style.
				s = s.substring (1, s.length() - 1);
				boolean dotted = s.indexOf ('.') > -1;

				if (dotted)
				{
					s = s.replace ('.', '/');
				}

				// A miss returns the original name untouched, which keeps its dots or slashes, its
				// brackets and its L...; wrapping as they were.
				String newDescriptor = lookupHashedName (s + separator);

				if (newDescriptor == null)
				{
					return name;
				}
				else
				{
					if (dotted)
					{
						newDescriptor = newDescriptor.replace ('/', '.');
					}

					StringBuilder result = new StringBuilder();

					// Re-adds one '[' per counted dimension before the wrapped replacement name.
					// For example, lastAt 2 with replacement a/B gives "[[La/B;".
					for (int n = 0; n < lastAt; n++)
					{
						result.append ('[');
					}

					result.append ('L').append (newDescriptor).append (';');
					return result.toString();
				}
			}
			else
			{
				// Plain class names with no L...; wrapping are looked up the same way but rebuilt
				// without the wrapping.
				boolean dotted = s.indexOf ('.') > -1;

				if (dotted)
				{
					s = s.replace ('.', '/');
				}

				String newName = lookupHashedName (s + separator);
				if (newName == null)
				{
					return name;
				}
				else
				{
					if (dotted)
					{
						newName = newName.replace ('/', '.');
					}

					StringBuilder result = new StringBuilder();

					for (int j = 0; j < lastAt; j++)
					{
						result.append ('[');
					}

					result.append (newName);
					return result.toString();
				}
			}
		}
		catch (Throwable e)
		{
			// This also covers an empty name, where charAt(0) throws, and returns the input as
			// given.
			return name;
		}
	}

	/**
	 * Resolves a method name from its declaring class, its name and its parameter types. With S
	 * standing for separator, m(String) in a.B is looked up as "a/B" S "m" S "java/lang/String" S.
	 * A null or empty parameter array leaves the key ending after the name's separator.
	 */
	public static String remapMethodName(String obfuscatedName, Class obfuscatedClass, Class[] parameterClasses)
	{
		if (digest != null && obfuscatedClass != null)
		{
			try
			{
				String className = obfuscatedClass.getName().replace ('.', '/');
				StringBuilder builder = new StringBuilder();
				builder.append (separator).append (obfuscatedName).append (separator);

				if (parameterClasses != null && parameterClasses.length > 0)
				{
					for (int n = 0; n < parameterClasses.length; ++n)
					{
						// Parameter types pass through mapClassName, so an entry in classOverrides
						// changes the key and therefore which entry is found.
						builder.append (mapClassName (parameterClasses[n])).append (separator);
					}
				}

				String signature = builder.toString();
				String deobfuscatedName =
					lookupHashedName (className + signature);

				if (deobfuscatedName != null)
				{
					return deobfuscatedName;
				}
				else
				{
					// The signature part is kept without the class name so that each supertype's
					// internal name can be put in front of it in turn. The first supertype that
					// gives a hit wins.
					deobfuscatedName = resolveInHierarchy (obfuscatedClass, signature);
					return deobfuscatedName == null ? obfuscatedName : deobfuscatedName;
				}
			}
			catch (Throwable e)
			{
				return obfuscatedName;
			}
		}
		else
		{
			return obfuscatedName;
		}
	}

	/**
	 * Same scheme as remapMethodName without a parameter list. The key is class internal name,
	 * then separator, then the field name, and supertypes are tried when the declaring class
	 * misses.
	 */
	public static String remapFieldName(Class obfuscatedClass, String obfuscatedName)
	{
		if (digest != null && obfuscatedClass != null)
		{
			try
			{
				String className = obfuscatedClass.getName().replace ('.', '/');
				StringBuilder builder = new StringBuilder();
				builder.append (separator).append (obfuscatedName);
				String fieldKey = builder.toString();
				String deobfuscatedName =
					lookupHashedName (className + fieldKey);

				return deobfuscatedName != null
					   ? deobfuscatedName
					   : (deobfuscatedName = resolveInHierarchy (obfuscatedClass, fieldKey)) == null ? obfuscatedName : deobfuscatedName;
			}
			catch (Throwable e)
			{
				return obfuscatedName;
			}
		}
		else
		{
			return obfuscatedName;
		}
	}

	// One digest serves every thread, so lookups (and the xorWithDigest they call) take turns.
	private static synchronized String lookupHashedName(String obfuscatedName)
	{
		// A cached "" means an earlier miss, and the final return turns it into null without
		// hashing again.
		String deobfuscatedName = (String)resolvedCache.get (obfuscatedName);

		if (deobfuscatedName == null && deobfuscatedName != "")
		{
			digest.reset();

			try
			{
				// The key is hashed as text in charsetName, so the table's keys must be digests of
				// keys laid out exactly as the remap methods build them.
				digest.update (obfuscatedName.getBytes (charsetName));
			}
			catch (UnsupportedEncodingException e)
			{
			}

			byte[] hashBytes = digest.digest();
			// new BigInteger(byte[]) reads the digest as signed two's complement. A digest
			// starting with a byte of 0x80 or above therefore gives a negative key, which is why
			// packed keys may carry a minus sign.
			BigInteger obfuscatedNameHash = new BigInteger (hashBytes);
			deobfuscatedName = (String)hashToName.get (obfuscatedNameHash);

			if (deobfuscatedName != null)
			{
				// Only hits are decoded. The decoded text, not the stored text, is cached, so each
				// key is decoded at most once.
				deobfuscatedName = xorWithDigest (obfuscatedName, deobfuscatedName);
				resolvedCache.put (obfuscatedName, deobfuscatedName);
			}
			else
			{
				// Uses the literal "" as a negative-cache marker. Java interns string literals, so
				// the == test on the return line matches this same object.
				resolvedCache.put (obfuscatedName, "");
			}
		}

		return deobfuscatedName == "" ? null : deobfuscatedName;
	}

	// Decodes a stored name by XOR with the digest of the lookup key plus salt.
	private static String xorWithDigest(String obfuscatedName, String encodedName)
	{
		digest.reset();
		byte[] keyBytes = null;

		try
		{
			keyBytes = (obfuscatedName + saltBytes).getBytes (charsetName);
		}
		catch (UnsupportedEncodingException e)
		{
		}

		digest.update (keyBytes);
		byte[] hashBytes = digest.digest();
		char[] chars = encodedName.toCharArray();
		StringBuilder result = new StringBuilder (chars.length);

		for (int n = 0; n < chars.length; n++)
		{
			char c = chars[n];
			byte mask;

			// Both branches pick the same byte, because n % length equals n below the length. The
			// mask therefore cycles through the digest: with a 20-byte digest, char 25 uses byte
			// 5.
			if (n < hashBytes.length - 1)
			{
				mask = hashBytes[n];
			}
			else
			{
				mask = hashBytes[n % hashBytes.length];
			}

			// Casting a negative byte to char sign-extends it. A mask byte of 0xF0 becomes 0xFFF0,
			// so 'a' (0x61) turns into 0xFF91. Applying the same mask again restores the char,
			// which means stored names must have been encoded with the same sign extension.
			result.append ((char)(c ^ (char)mask));
		}

		return result.toString();
	}

	/**
	 * Tries each supertype name from getHierarchyNames, in list order, with the method or field
	 * suffix appended. Returns null only when none of them has an entry.
	 */
	private static String resolveInHierarchy(Class obfuscatedClass, String obfuscatedName)
	{
		ArrayList obfuscatedHierarchyNames = getHierarchyNames (obfuscatedClass);
		int size = obfuscatedHierarchyNames.size();

		for (int n = 0; n < size; ++n)
		{
			String deobfuscatedName =
				lookupHashedName ((String)obfuscatedHierarchyNames.get (n) + obfuscatedName);

			if (deobfuscatedName != null)
			{
				return deobfuscatedName;
			}
		}

		return null;
	}

	/**
	 * Gives the parameter-type name for method keys. An override for the exact Class wins, and
	 * otherwise its internal name is used, so a name the table was built with can be substituted.
	 */
	private static String mapClassName(Class c)
	{
		return classOverrides.containsKey (c)
			   ? (String)classOverrides.get (c)
			   : c.getName().replace ('.', '/');
	}

	/**
	 * Looks up the cached supertype list by class name and builds it on the first request. The
	 * returned list is shared across callers and must not be modified.
	 */
	private static ArrayList getHierarchyNames(Class obfuscatedClass)
	{
		String name = obfuscatedClass.getName();
		ArrayList obfuscatedHierarchyNames = (ArrayList)hierarchyCache.get (name);

		if (obfuscatedHierarchyNames != null)
		{
			return obfuscatedHierarchyNames;
		}
		else
		{
			obfuscatedHierarchyNames = new ArrayList();
			collectHierarchy (obfuscatedClass, obfuscatedHierarchyNames, new ConcurrentHashMap());
			// Two threads can both build a list for the same class. Both lists have the same
			// contents, so whichever put comes last is harmless.
			hierarchyCache.put (name, obfuscatedHierarchyNames);
			return obfuscatedHierarchyNames;
		}
	}

	/**
	 * Appends supertypes depth-first: the superclass and its whole ancestry come first, then each
	 * of this class's interfaces with their own ancestry. For C extends B implements I, where B
	 * also implements I, the list is B, java/lang/Object, I. The class itself is never added,
	 * since callers look it up before asking for this list.
	 */
	private static void collectHierarchy(Class obfuscatedClass, ArrayList obfuscatedClassNameList, ConcurrentHashMap seenClasses)
	{
		Class superClass = obfuscatedClass.getSuperclass();
		int i;

		if (superClass != null && !seenClasses.containsKey (superClass))
		{
			obfuscatedClassNameList.add (internalName (superClass));
			seenClasses.put (superClass, superClass);
			collectHierarchy (superClass, obfuscatedClassNameList, seenClasses);
		}

		Class[] interfaces = obfuscatedClass.getInterfaces();

		for (i = 0; i < interfaces.length; ++i)
		{
			Class c = interfaces[i];

			// seenClasses stops an interface that is reachable along several paths from being
			// added or walked more than once. Only its first position in the depth-first order is
			// kept.
			if (!seenClasses.containsKey (c))
			{
				obfuscatedClassNameList.add (internalName (c));
				seenClasses.put (c, c);
				collectHierarchy (c, obfuscatedClassNameList, seenClasses);
			}
		}
	}

	private static String internalName(Class c)
	{
		return c.getName().replace ('.', '/');
	}

	private static String decodeString(int key, int maskSeed)
	{
		// The low 16 bits of key XOR the constant give the array index. For example, -7287 is
		// 0xFFFFE389, and XOR 0xFFFFE383 leaves 0xA, so that call reads index 10.
		int index = (key ^ 0xffffe383) & 0xffff;

		if (decodedStrings[index] == null)
		{
			char[] chars = encodedStrings[index].toCharArray();
			int keyA = maskSeed & 0xff;
			// keyA is the low byte and keyB the second byte of maskSeed, e.g. 0x1234 gives
			// keyA 0x34 and keyB 0x12. Negative values work because of the 0xffff mask.
			int keyB = (maskSeed & 0xffff) >>> 8;
			int xorBase = 0;

			// The low byte of the first encoded char selects a starting value from the fixed table
			// below. Cases cover 0 through 254, and 255 falls to default.
			xorBase = (int)chars[0] & 0xff;

			switch (xorBase)
			{
				case 0:
					xorBase = 167;
					break;

				case 1:
					xorBase = 73;
					break;

				case 2:
					xorBase = 169;
					break;

				case 3:
					xorBase = 206;
					break;

				case 4:
					xorBase = 16;
					break;

				case 5:
					xorBase = 118;
					break;

				case 6:
					xorBase = 99;
					break;

				case 7:
					xorBase = 226;
					break;

				case 8:
					xorBase = 221;
					break;

				case 9:
					xorBase = 170;
					break;

				case 10:
					xorBase = 180;
					break;

				case 11:
					xorBase = 237;
					break;

				case 12:
					xorBase = 184;
					break;

				case 13:
					xorBase = 100;
					break;

				case 14:
					xorBase = 173;
					break;

				case 15:
					xorBase = 133;
					break;

				case 16:
					xorBase = 140;
					break;

				case 17:
					xorBase = 62;
					break;

				case 18:
					xorBase = 64;
					break;

				case 19:
					xorBase = 95;
					break;

				case 20:
					xorBase = 82;
					break;

				case 21:
					xorBase = 174;
					break;

				case 22:
					xorBase = 246;
					break;

				case 23:
					xorBase = 231;
					break;

				case 24:
					xorBase = 65;
					break;

				case 25:
					xorBase = 112;
					break;

				case 26:
					xorBase = 151;
					break;

				case 27:
					xorBase = 159;
					break;

				case 28:
					xorBase = 145;
					break;

				case 29:
					xorBase = 248;
					break;

				case 30:
					xorBase = 68;
					break;

				case 31:
					xorBase = 176;
					break;

				case 32:
					xorBase = 162;
					break;

				case 33:
					xorBase = 179;
					break;

				case 34:
					xorBase = 232;
					break;

				case 35:
					xorBase = 13;
					break;

				case 36:
					xorBase = 27;
					break;

				case 37:
					xorBase = 120;
					break;

				case 38:
					xorBase = 222;
					break;

				case 39:
					xorBase = 37;
					break;

				case 40:
					xorBase = 212;
					break;

				case 41:
					xorBase = 166;
					break;

				case 42:
					xorBase = 23;
					break;

				case 43:
					xorBase = 168;
					break;

				case 44:
					xorBase = 155;
					break;

				case 45:
					xorBase = 105;
					break;

				case 46:
					xorBase = 198;
					break;

				case 47:
					xorBase = 217;
					break;

				case 48:
					xorBase = 15;
					break;

				case 49:
					xorBase = 147;
					break;

				case 50:
					xorBase = 129;
					break;

				case 51:
					xorBase = 189;
					break;

				case 52:
					xorBase = 255;
					break;

				case 53:
					xorBase = 134;
					break;

				case 54:
					xorBase = 142;
					break;

				case 55:
					xorBase = 183;
					break;

				case 56:
					xorBase = 74;
					break;

				case 57:
					xorBase = 204;
					break;

				case 58:
					xorBase = 208;
					break;

				case 59:
					xorBase = 6;
					break;

				case 60:
					xorBase = 116;
					break;

				case 61:
					xorBase = 44;
					break;

				case 62:
					xorBase = 18;
					break;

				case 63:
					xorBase = 35;
					break;

				case 64:
					xorBase = 109;
					break;

				case 65:
					xorBase = 22;
					break;

				case 66:
					xorBase = 71;
					break;

				case 67:
					xorBase = 113;
					break;

				case 68:
					xorBase = 108;
					break;

				case 69:
					xorBase = 216;
					break;

				case 70:
					xorBase = 52;
					break;

				case 71:
					xorBase = 5;
					break;

				case 72:
					xorBase = 96;
					break;

				case 73:
					xorBase = 185;
					break;

				case 74:
					xorBase = 58;
					break;

				case 75:
					xorBase = 76;
					break;

				case 76:
					xorBase = 148;
					break;

				case 77:
					xorBase = 150;
					break;

				case 78:
					xorBase = 25;
					break;

				case 79:
					xorBase = 187;
					break;

				case 80:
					xorBase = 19;
					break;

				case 81:
					xorBase = 234;
					break;

				case 82:
					xorBase = 241;
					break;

				case 83:
					xorBase = 143;
					break;

				case 84:
					xorBase = 79;
					break;

				case 85:
					xorBase = 131;
					break;

				case 86:
					xorBase = 8;
					break;

				case 87:
					xorBase = 218;
					break;

				case 88:
					xorBase = 17;
					break;

				case 89:
					xorBase = 66;
					break;

				case 90:
					xorBase = 195;
					break;

				case 91:
					xorBase = 199;
					break;

				case 92:
					xorBase = 110;
					break;

				case 93:
					xorBase = 94;
					break;

				case 94:
					xorBase = 253;
					break;

				case 95:
					xorBase = 57;
					break;

				case 96:
					xorBase = 114;
					break;

				case 97:
					xorBase = 70;
					break;

				case 98:
					xorBase = 40;
					break;

				case 99:
					xorBase = 242;
					break;

				case 100:
					xorBase = 172;
					break;

				case 101:
					xorBase = 144;
					break;

				case 102:
					xorBase = 153;
					break;

				case 103:
					xorBase = 115;
					break;

				case 104:
					xorBase = 190;
					break;

				case 105:
					xorBase = 138;
					break;

				case 106:
					xorBase = 34;
					break;

				case 107:
					xorBase = 161;
					break;

				case 108:
					xorBase = 30;
					break;

				case 109:
					xorBase = 139;
					break;

				case 110:
					xorBase = 106;
					break;

				case 111:
					xorBase = 63;
					break;

				case 112:
					xorBase = 233;
					break;

				case 113:
					xorBase = 31;
					break;

				case 114:
					xorBase = 251;
					break;

				case 115:
					xorBase = 196;
					break;

				case 116:
					xorBase = 10;
					break;

				case 117:
					xorBase = 92;
					break;

				case 118:
					xorBase = 77;
					break;

				case 119:
					xorBase = 54;
					break;

				case 120:
					xorBase = 84;
					break;

				case 121:
					xorBase = 209;
					break;

				case 122:
					xorBase = 236;
					break;

				case 123:
					xorBase = 20;
					break;

				case 124:
					xorBase = 60;
					break;

				case 125:
					xorBase = 9;
					break;

				case 126:
					xorBase = 86;
					break;

				case 127:
					xorBase = 193;
					break;

				case 128:
					xorBase = 4;
					break;

				case 129:
					xorBase = 225;
					break;

				case 130:
					xorBase = 121;
					break;

				case 131:
					xorBase = 247;
					break;

				case 132:
					xorBase = 136;
					break;

				case 133:
					xorBase = 244;
					break;

				case 134:
					xorBase = 88;
					break;

				case 135:
					xorBase = 125;
					break;

				case 136:
					xorBase = 126;
					break;

				case 137:
					xorBase = 137;
					break;

				case 138:
					xorBase = 238;
					break;

				case 139:
					xorBase = 219;
					break;

				case 140:
					xorBase = 56;
					break;

				case 141:
					xorBase = 243;
					break;

				case 142:
					xorBase = 141;
					break;

				case 143:
					xorBase = 124;
					break;

				case 144:
					xorBase = 28;
					break;

				case 145:
					xorBase = 89;
					break;

				case 146:
					xorBase = 128;
					break;

				case 147:
					xorBase = 1;
					break;

				case 148:
					xorBase = 239;
					break;

				case 149:
					xorBase = 127;
					break;

				case 150:
					xorBase = 117;
					break;

				case 151:
					xorBase = 49;
					break;

				case 152:
					xorBase = 46;
					break;

				case 153:
					xorBase = 83;
					break;

				case 154:
					xorBase = 103;
					break;

				case 155:
					xorBase = 135;
					break;

				case 156:
					xorBase = 186;
					break;

				case 157:
					xorBase = 214;
					break;

				case 158:
					xorBase = 207;
					break;

				case 159:
					xorBase = 48;
					break;

				case 160:
					xorBase = 213;
					break;

				case 161:
					xorBase = 67;
					break;

				case 162:
					xorBase = 24;
					break;

				case 163:
					xorBase = 69;
					break;

				case 164:
					xorBase = 201;
					break;

				case 165:
					xorBase = 7;
					break;

				case 166:
					xorBase = 101;
					break;

				case 167:
					xorBase = 188;
					break;

				case 168:
					xorBase = 80;
					break;

				case 169:
					xorBase = 252;
					break;

				case 170:
					xorBase = 215;
					break;

				case 171:
					xorBase = 111;
					break;

				case 172:
					xorBase = 102;
					break;

				case 173:
					xorBase = 81;
					break;

				case 174:
					xorBase = 107;
					break;

				case 175:
					xorBase = 53;
					break;

				case 176:
					xorBase = 229;
					break;

				case 177:
					xorBase = 78;
					break;

				case 178:
					xorBase = 157;
					break;

				case 179:
					xorBase = 164;
					break;

				case 180:
					xorBase = 14;
					break;

				case 181:
					xorBase = 72;
					break;

				case 182:
					xorBase = 91;
					break;

				case 183:
					xorBase = 202;
					break;

				case 184:
					xorBase = 93;
					break;

				case 185:
					xorBase = 205;
					break;

				case 186:
					xorBase = 43;
					break;

				case 187:
					xorBase = 90;
					break;

				case 188:
					xorBase = 12;
					break;

				case 189:
					xorBase = 119;
					break;

				case 190:
					xorBase = 146;
					break;

				case 191:
					xorBase = 75;
					break;

				case 192:
					xorBase = 177;
					break;

				case 193:
					xorBase = 11;
					break;

				case 194:
					xorBase = 32;
					break;

				case 195:
					xorBase = 41;
					break;

				case 196:
					xorBase = 29;
					break;

				case 197:
					xorBase = 42;
					break;

				case 198:
					xorBase = 163;
					break;

				case 199:
					xorBase = 50;
					break;

				case 200:
					xorBase = 39;
					break;

				case 201:
					xorBase = 158;
					break;

				case 202:
					xorBase = 156;
					break;

				case 203:
					xorBase = 87;
					break;

				case 204:
					xorBase = 21;
					break;

				case 205:
					xorBase = 85;
					break;

				case 206:
					xorBase = 182;
					break;

				case 207:
					xorBase = 194;
					break;

				case 208:
					xorBase = 38;
					break;

				case 209:
					xorBase = 249;
					break;

				case 210:
					xorBase = 154;
					break;

				case 211:
					xorBase = 59;
					break;

				case 212:
					xorBase = 223;
					break;

				case 213:
					xorBase = 197;
					break;

				case 214:
					xorBase = 55;
					break;

				case 215:
					xorBase = 211;
					break;

				case 216:
					xorBase = 51;
					break;

				case 217:
					xorBase = 245;
					break;

				case 218:
					xorBase = 26;
					break;

				case 219:
					xorBase = 45;
					break;

				case 220:
					xorBase = 149;
					break;

				case 221:
					xorBase = 36;
					break;

				case 222:
					xorBase = 2;
					break;

				case 223:
					xorBase = 200;
					break;

				case 224:
					xorBase = 250;
					break;

				case 225:
					xorBase = 175;
					break;

				case 226:
					xorBase = 104;
					break;

				case 227:
					xorBase = 210;
					break;

				case 228:
					xorBase = 220;
					break;

				case 229:
					xorBase = 181;
					break;

				case 230:
					xorBase = 97;
					break;

				case 231:
					xorBase = 61;
					break;

				case 232:
					xorBase = 192;
					break;

				case 233:
					xorBase = 47;
					break;

				case 234:
					xorBase = 33;
					break;

				case 235:
					xorBase = 152;
					break;

				case 236:
					xorBase = 122;
					break;

				case 237:
					xorBase = 171;
					break;

				case 238:
					xorBase = 160;
					break;

				case 239:
					xorBase = 123;
					break;

				case 240:
					xorBase = 230;
					break;

				case 241:
					xorBase = 178;
					break;

				case 242:
					xorBase = 228;
					break;

				case 243:
					xorBase = 240;
					break;

				case 244:
					xorBase = 191;
					break;

				case 245:
					xorBase = 132;
					break;

				case 246:
					xorBase = 227;
					break;

				case 247:
					xorBase = 203;
					break;

				case 248:
					xorBase = 254;
					break;

				case 249:
					xorBase = 0;
					break;

				case 250:
					xorBase = 3;
					break;

				case 251:
					xorBase = 130;
					break;

				case 252:
					xorBase = 224;
					break;

				case 253:
					xorBase = 235;
					break;

				case 254:
					xorBase = 165;
					break;

				default:
					xorBase = 98;
			}

			int r = 0;

			int j;

			r = xorBase;
			// Subtraction is wrapped into 0..255. For example, keyA 52 with r 98 gives -46, which
			// becomes 210.
			int evenKey = keyA - r;

			if (evenKey < 0)
			{
				evenKey += 256;
			}

			int oddKey = keyB - r;

			if (oddKey < 0)
			{
				oddKey += 256;
			}

			// Even and odd positions use separate rolling keys fed by the decoded characters.
			for (int i = 0; i < chars.length; ++i)
			{
				j = i % 2;
				char c = chars[i];

				if (j == 0)
				{
					// XOR changes only the low 8 bits, because the key never exceeds 255. The high
					// byte of each char passes through unchanged.
					chars[i] = (char)(c ^ evenKey);
					// After the 255 mask below, this is an 8-bit rotate right by 3. For example,
					// 210 (11010010) becomes 90 (01011010), which is then XORed with the char just
					// decoded to give the next key for this parity.
					int rotated = evenKey >>> 3 | evenKey << 5;
					evenKey = 255 & (rotated ^ (int)chars[i]);
				}
				else
				{
					chars[i] = (char)(c ^ oddKey);
					int rotated = oddKey >>> 3 | oddKey << 5;
					oddKey = 255 & (rotated ^ (int)chars[i]);
				}
			}

			// Interning lets repeated calls for the same index return the identical String object.
			decodedStrings[index] = (new String (chars)).intern();
		}

		return decodedStrings[index];
	}

	static
	{
		encodedStrings = null;
		decodedStrings = null;
	}

}
