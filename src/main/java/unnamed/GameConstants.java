/*
 * Holds the game's shared constants: display fonts, label arrays for menus and item slots, and
 * numeric lookup tables for equipment, consumables and skills, each lined up by row index with a
 * text table. Interface fields are implicitly public, static and final, so every implementing
 * class reads them directly, though the array contents can still be written. Initialization runs
 * in declaration order, which the font fields depend on, and the three table builders run while
 * the interface initializes, before any row can be read.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface GameConstants {
	/**
	 * Font.getFont(0, 0, 8) asks MIDP for the system face, plain style, small size; although
	 * declared without final, an interface field is final anyway.
	 */
	public static Font defaultFont = Font.getFont(0, 0, 8);
	/**
	 * initFont returns defaultFont, so this relies on defaultFont being declared above it; moved
	 * below, font would be initialized to null.
	 */
	public static final Font font = initFont();
	/**
	 * Five entries read by position, so reordering or inserting one changes what every later index
	 * shows.
	 */
	static String[] slotNames = { "\u5934\u76d4", "\u6b66\u5668", "\u80f8\u7532", "\u9996\u9970", "\u88c5\u5907" };
	static String[] menuLabels = { "\u7269\u54c1\u5e97\u94fa", "\u88c5\u5907\u5e97\u94fa", "\u953b\u9020\u6b66\u5668", "\u4f7f\u7528\u9053\u5177",
			"\u5f53\u524d\u4efb\u52a1" };
	static String[] detailHeaders = { "\u5c5e\u6027", "\u8bf4\u660e" };
	static String[] statNames = { "\u751f\u547d", "\u653b\u51fb", "\u9632\u5fa1", "\u5e78\u8fd0", "\u7b49\u7ea7" };
	static String[] resourceNames = { "\u8840", "\u5185\u529b" };
	static String[] menuOptions = { "\u8fd4\u56de\u6e38\u620f", "\u58f0\u97f3\uff1a", "\u4fdd\u5b58\u6e38\u620f", "\u56de\u4e3b\u83dc\u5355" };
	/**
	 * Each of these two-entry arrays holds its labels at index 0 and 1; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String[] toggleLabels = { "\u5173", "\u5f00" };
	static String[] unequipLabels = { "\u5378\u4e0b", "\u53d6\u6d88" };
	static String[] useLabels = { "\u4f7f\u7528", "\u53d6\u6d88" };
	static String[] importLabels = { "\u5bfc\u5165", "\u53d6\u6d88" };
	static String[] removeLabels = { "\u79fb\u51fa", "\u53d6\u6d88" };
	/**
	 * Built by initEquipmentTable during interface initialization: 16 rows of seven bytes, row i
	 * matching equipmentInfo[i].
	 */
	static byte[][] equipmentTable = initEquipmentTable();
	/**
	 * Each entry holds four strings, the first being its own row index as text ("0" to "15"),
	 * which keeps it aligned with equipmentTable; inserting an entry means renumbering all that
	 * follow.
	 */
	static String[][] equipmentInfo = {
			{
					"0",
					"\u94f8\u94dc\u76d4 ",
					"\u5934\u76d4",
					"\u897f\u57df\u7279\u4ea7\u7684\u4e91\u77f3\u548c\u9752\u94dc\u6253\u9020\u6210\u7684\u5934\u76d4\u3002"
			},
			{
					"1",
					"\u9752\u9f99\u76d4 ",
					"\u5934\u76d4",
					"\u7531\u5343\u5e74\u86df\u9f99\u5934\u4e0a\u7684\u89d2\u78e8\u5236\u800c\u6210\uff0c\u9047\u706b\u4e0d\u4fb5\uff0c\u5165\u6c34\u4e0d\u6c89\u3002"
			},
			{
					"2",
					"\u7075\u9738\u76d4 ",
					"\u5934\u76d4",
					"\u6740\u6c14\u5341\u5206\u91cd\u7684\u5934\u76d4\uff0c\u5e26\u6709\u6076\u7075\u7684\u6028\u6c14\u3002"
			},
			{
					"3",
					"\u9f99\u9cde\u5251",
					"\u6b66\u5668 ",
					"\u9f99\u9cde\u9752\u94dc\u6240\u94f8\u957f\u5251\uff0c\u8d77\u4e8e\u6bb7\u5546\u3002\u957f\u5203\u4e24\u9762\u3002\u6709\u7729\u6655\u529f\u80fd\u3002"
			},
			{
					"4",
					"\u76d8\u53e4\u65a7",
					"\u6b66\u5668",
					"\u7528\u9752\u94dc\u9ec4\u91d1\u6240\u94f8\u9020\uff0c\u949d\u800c\u65e0\u950b\u3002\u6709\u7729\u6655\u529f\u80fd\u3002"
			},
			{
					"5",
					"\u9752\u5929\u5200",
					"\u6b66\u5668",
					"\u9752\u5929\u94dc\u6240\u94f8\u957f\u5200\uff0c\u5355\u5203\u950b\u5229\uff0c\u7528\u4e8e\u524a\u780d\u548c\u5288\u65a9\u3002\u6709\u7729\u6655\u529f\u80fd\u3002"
			},
			{
					"6",
					"\u8865\u5929\u6676\u77f3",
					"\u5b9d\u77f3",
					"\u5973\u5a32\u7528\u4e94\u8272\u5929\u77f3\u8865\u5929\uff0c\u8fd0\u9001\u8fc7\u7a0b\u6389\u843d\u4eba\u95f4\uff0c\u953b\u9020\u6b66\u5668\u7684\u5929\u4e0a\u6781\u54c1\u3002"
			},
			{
					"7",
					"\u4e0a\u53e4\u4e4b\u77f3",
					"\u5b9d\u77f3",
					"\u7531\u4e0a\u53e4\u795e\u9b54\u5927\u6218\uff0c\u7ad9\u6b7b\u7684\u8089\u8eab\u7ecf\u8fc7\u4e07\u5e74\u6f14\u5316.\u953b\u9020\u6b66\u5668\u7684\u5929\u4e0a\u6781\u54c1."
			},
			{
					"8",
					"\u8d64\u5b50\u91d1\u7532",
					"\u80f8\u7532",
					"\u4e13\u95e8\u7814\u7a76\u7684\u6218\u6597\u7528\u76d4\u7532\uff0c\u9632\u5fa1\u529b\u666e\u901a\uff0c\u7a7f\u7740\u7075\u6d3b\uff0c\u662f\u4e13\u95e8\u4f9b\u519b\u961f\u7684\u5c06\u9886\u4f7f\u7528\u7684\u76d4\u7532\u6700\u666e\u901a\u7684\u9632\u5177"
			},
			{
					"9",
					"\u5929\u7f61\u5b9d\u7532",
					"\u80f8\u7532",
					"\u7531\u5929\u754c\u5929\u7f61\u661f\u541b\u7a7f\u7740\u6218\u6597\u662f\u94e0\u7532\uff0c\u90fd\u5177\u6709\u7075\u6027\uff0c\u6d41\u843d\u5230\u4eba\u95f4\u540e\uff0c\u5931\u53bb\u4e86\u90e8\u5206\u7684\u5c5e\u6027."
			},
			{
					"10",
					"\u9b54\u795e\u94e0\u7532",
					"\u80f8\u7532",
					"\u7531\u5929\u4e0a\u9b54\u661f\u541b\u62e5\u6709\uff0c\u76d4\u7532\u5185\u6709\u9632\u5fa1\u7ed3\u754c\uff0c\u9632\u5fa1\u529b\u6781\u5f3a"
			},
			{
					"11",
					"\u7d2b\u6708\u91d1\u7532",
					"\u80f8\u7532",
					"\u9632\u5fa1\u529b\u6781\u9ad8\uff0c\u636e\u4f20\u8bf4\u8fd8\u6709\u63d0\u5347\u4f7f\u7528\u4eba\u6218\u6597\u529b\u7684\u6548\u679c\uff0c\u662f\u7d2b\u5fbd\u5929\u541b\u66fe\u7ecf\u4f7f\u7528\u8fc7\u7684\u76d4\u7532."
			},
			{
					"12",
					"\u5929\u65e5\u5723\u7532",
					"\u80f8\u7532",
					"\u5168\u8eab\u753133\u4e2a\u9632\u5fa1\u7ed3\u754c\uff0c66\u4e2a\u653b\u51fb\u6cd5\u529b\u7ed3\u754c\uff0c\u7528\u91d1\u4e4c\u7684\u7fbd\u6bdb\u505a\u6210\u7684\u94e0\u7532."
			},
			{
					"13",
					"\u661f\u8fb0\u6307\u73af ",
					"\u9996\u9970",
					"\u5982\u661f\u8fb0\u5728\u9ed1\u591c\u4e2d\u95ea\u4eae\uff0c\u4f7f\u4eba\u7cbe\u795e\u500d\u589e."
			},
			{
					"14",
					"\u767d\u7389\u6212\u6307 ",
					"\u9996\u9970",
					"\u7531\u5343\u5e74\u767d\u7389\u52a0\u5de5\u800c\u6210\uff0c\u6709\u7075\u6c14."
			},
			{
					"15",
					"\u739b\u7459\u6212\u6307 ",
					"\u9996\u9970",
					"\u76d8\u53e4\u5f00\u5929\u540e\u7531\u6df7\u6c8c\u4e4b\u6c14\u5b9e\u4f53\u5316\u540e\u6253\u9020\u7684\u6212\u6307."
			} };
	/**
	 * Seven rows of six ints from initConsumableTable, matched by index to the seven three-string
	 * entries of consumableInfo.
	 */
	static int[][] consumableTable = initConsumableTable();
	static String[][] consumableInfo = {
			{
					"\u8865\u8840\u4e39",
					"\u4f7f\u7528\u7269\u54c1",
					"\u7528\u7075\u829d\uff0c\u82b1\u9732\u6c34\u7b49\u5236\u4f5c\u800c\u6210\uff0c\u80fd\u8fc5\u901f\u6062\u590d\u8840\u6c14"
			},
			{
					"\u8fd8\u9b42\u4e39",
					"\u4f7f\u7528\u7269\u54c1",
					"\u5c06\u9e7f\u8338\uff0c\u4eba\u53c2\u7b49\u73cd\u8d35\u7269\u54c1\u6df7\u5408\uff0c\u518d\u52a0\u4ee5\u7075\u829d\uff0c\u9732\u6c34\u5236\u4f5c\u6210\u7684\u73cd\u8d35\u836f\u6750\uff0c\u8fc5\u901f\u6062\u590d\u8840\u6c14\uff0c\u6548\u679c\u6bd4\u5c0f\u8840\u74f6\u66f4\u52a0\u660e\u663e\u3002"
			},
			{
					"\u56de\u5929\u4e39",
					"\u4f7f\u7528\u7269\u54c1",
					"\u7528\u5343\u5e74\u4eba\u53c2\uff0c\u5343\u5e74\u7075\u829d\uff0c\u87d2\u86c7\u8840\uff0c\u96ea\u86e4\u6df7\u5408\u5170\u82b1\u6668\u9732\u5236\u4f5c\u800c\u6210\u7684\u5f3a\u529b\u6062\u590d\u836f\u6c34\uff0c\u7ec3\u5236\u6781\u4e3a\u4e0d\u6613\uff0c\u662f\u5c11\u89c1\u7684\u5b9d\u7269\u3002"
			},
			{
					"\u56de\u7a0b\u5377",
					"\u4f7f\u7528\u7269\u54c1",
					"\u592a\u4e0a\u8001\u541b\u70bc\u7089\u4e4b\u7cbe\u54c1\uff0c\u5728\u4efb\u4f55\u5730\u65b9\u4f7f\u7528\u5747\u53ef\u77ac\u95f4\u8fd4\u56de\u662d\u9732\u5bfa\u3002"
			},
			{
					"\u5524\u7075\u4e39",
					"\u4f7f\u7528\u7269\u54c1",
					"\u56de\u590d\u4f53\u529b\uff0c\u4f7f\u4eba\u7cbe\u795e\u723d\uff0c\u53d1\u6325\u66f4\u5927\u7684\u5a01\u529b\u3002"
			},
			{
					"\u5170\u82b1\u4e39",
					"\u4f7f\u7528\u7269\u54c1",
					"\u53ef\u4ee5\u8fc5\u901f\u6062\u590d\u4f53\u6c14\uff0c\u6548\u679c\u6bd4\u4e2d\u74f6\u66f4\u597d\u3002"
			},
			{
					"\u8865\u5929\u4e39",
					"\u4f7f\u7528\u7269\u54c1",
					"\u96ea\u5170\u4e2d\u63d0\u7ec3\u7684\u6781\u54c1\uff0c\u662f\u836f\u4e2d\u738b\u540e\uff0c\u662f\u767e\u5e74\u4e00\u5f97\u7684\u5b9d\u836f\u3002"
			} };
	/**
	 * Sixteen rows of five bytes from initSkillTable.
	 */
	static byte[][] skillTable = initSkillTable();

	/**
	 * Fills all 16 rows; the first byte splits them into runs: rows 0-2 hold 0, rows 3-7 hold 1,
	 * rows 8-12 hold 2, rows 13-15 hold 3. Values must fit a signed byte (-128..127), and row 12
	 * already reaches 127 in its sixth column, so a larger number there needs a cast and wraps
	 * negative, e.g. (byte) 128 is -128.
	 */
	static byte[][] initEquipmentTable() {
		byte[][] table = new byte[16][];
		table[0] = new byte[] { 0, 3, 0, 8, 5, 10, 0 };
		table[1] = new byte[] { 0, 10, 0, 12, 10, 30, 0 };
		table[2] = new byte[] { 0, 20, 0, 16, 20, 80, 0 };
		table[3] = new byte[] { 1, 0, 20, 0, 0, 15, 0 };
		table[4] = new byte[] { 1, 0, 10, 0, 0, 30, 0 };
		table[5] = new byte[] { 1, 0, 30, 0, 0, 50, 0 };
		table[6] = new byte[] { 1, 0, 60, 0, 0, 80, 0 };
		// Column six rises 15, 30, 50, 80, 120 across rows 3 to 7, while column three does not:
		// row 4 holds 10, below row 3's 20.
		table[7] = new byte[] { 1, 0, 100, 0, 0, 120, 0 };
		table[8] = new byte[] { 2, 5, 0, 20, 5, 10, 0 };
		table[9] = new byte[] { 2, 15, 0, 25, 8, 20, 0 };
		table[10] = new byte[] { 2, 30, 0, 30, 10, 40, 0 };
		table[11] = new byte[] { 2, 60, 0, 35, 20, 80, 0 };
		table[12] = new byte[] { 2, 100, 0, 40, 40, 127, 0 };
		table[13] = new byte[] { 3, 8, 0, 20, 5, 20, 0 };
		table[14] = new byte[] { 3, 15, 0, 20, 10, 50, 0 };
		table[15] = new byte[] { 3, 30, 0, 20, 25, 90, 0 };
		return table;
	}

	/**
	 * Uses int rather than byte, so these values have no 127 cap; the first column holds 0 for
	 * rows 0-2, 3 for row 3 and 1 for rows 4-6, and the last column is nonzero in every row.
	 */
	static int[][] initConsumableTable() {
		int[][] table = new int[7][];
		table[0] = new int[] { 0, 30, 0, 0, 0, 10 };
		table[1] = new int[] { 0, 60, 0, 0, 0, 20 };
		table[2] = new int[] { 0, 100, 0, 0, 0, 30 };
		table[3] = new int[] { 3, 0, 0, 0, 0, 20 };
		table[4] = new int[] { 1, 0, 0, 0, 20, 15 };
		table[5] = new int[] { 1, 0, 0, 0, 30, 20 };
		table[6] = new int[] { 1, 0, 0, 0, 60, 30 };
		return table;
	}

	/**
	 * From row 3 on, the first byte equals the row index (table[7][0] is 7), while rows 0 to 2
	 * hold 0 there. The other four bytes repeat in threes for rows 3-11, e.g. rows 3, 6 and 9 all
	 * hold 10, 10, 20, 1.
	 */
	static byte[][] initSkillTable() {
		byte[][] table = new byte[16][];
		table[0] = new byte[] { 0, 3, 0, 20, 5 };
		table[1] = new byte[] { 0, 10, 0, 20, 10 };
		table[2] = new byte[] { 0, 20, 0, 20, 20 };
		table[3] = new byte[] { 3, 10, 10, 20, 1 };
		table[4] = new byte[] { 4, 15, 12, 30, 2 };
		table[5] = new byte[] { 5, 18, 15, 40, 3 };
		table[6] = new byte[] { 6, 10, 10, 20, 1 };
		table[7] = new byte[] { 7, 15, 12, 30, 2 };
		table[8] = new byte[] { 8, 18, 15, 40, 3 };
		table[9] = new byte[] { 9, 10, 10, 20, 1 };
		table[10] = new byte[] { 10, 15, 12, 30, 2 };
		table[11] = new byte[] { 11, 18, 15, 40, 3 };
		table[12] = new byte[] { 12, 20, 20, 50, 5 };
		table[13] = new byte[] { 13, 20, 20, 50, 5 };
		table[14] = new byte[] { 14, 20, 20, 50, 5 };
		table[15] = new byte[] { 15, 30, 30, 80, 7 };
		return table;
	}

	/**
	 * The result of the first getFont call is discarded; the method always returns defaultFont,
	 * which must already be set when this runs.
	 */
	static Font initFont() {
		Font.getFont(0, 0, 0);

		return defaultFont;
	}
}
