package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are static, so every instance shares the list, cursor and merge state.
 */
public final class GameState extends GameScreen {
	public static int menuState;
	public static Player player;
	public static int frameTick;
	public static int stateCounter = 0;
	public int cursorX;
	public int cursorY;
	public int focusY;
	public static Image offscreenImage;
	public static Graphics offscreenGraphics;
	public static Image overlayImage;
	public static final byte[][] frameTable;
	public static int[] cooldowns = new int[4];
	public byte quality;
	public static String[] detailLines;
	public static int itemKind;
	public static int cursorPos;
	public static int itemOffset;
	public static byte[] bagItems;
	public static byte[] dataA;
	public static int counterA;
	public static int counterB;
	public static byte[] dataC;
	public static int colIndex;
	public static int colSize;
	public static int altIndex;
	public static int altSize;
	public static byte[] bufferD;
	public static byte[] dataG;
	public static byte[] bufferE;
	public static int panelWidth;
	public static int panelHeight;
	public static int helpVisible;
	public int detailPage;

	/**
	 * Fills detailLines for the selected entry. Kinds 0 and 4 to 7 use equipment rows, 1 to 3 use
	 * consumable rows, and 8 uses a spell row.
	 */
	private void buildDetailText(int kind) {
		frameTick = 0;
		helpVisible = 0;
		detailPage = 0;
		int idx = 0;

		switch (kind) {
			case 0:
				// The first four positions read from bagItems, and later ones read from dataA
				// shifted back by itemOffset.
				idx = itemKind < 4
						? (int) bagItems[itemKind] - 1
						: (int) dataA[cursorPos - itemOffset] - 1;
				break;
			case 1:
				// Each step of counterB covers three entries, and subtracting them gives the
				// position inside dataC.
				idx = dataC[counterA - counterB * 3] - 1;
				break;
			case 2:
				// colSize steps two entries at a time here, as altSize does below.
				idx = dataC[colIndex - colSize * 2] - 1;
				break;
			case 3:
				idx = dataG[altIndex - altSize * 2] - 1;
				break;
			case 4:
				idx = dataA[colIndex - colSize * 2] - 1;
				break;
			case 5:
				idx = dataG[altIndex - altSize * 2] - 1;
				break;
			case 6:
				idx = dataA[altIndex - altSize * 2] - 1;
				break;
			case 7:
				idx = bufferD[colIndex - colSize * 2] - 1;
				break;
			case 8:
				// Spell ids are not offset. counterA is used as is and must be 0..15 to fit
				// spellData.
				idx = counterA;
				break;
		}

		// Slots store ids plus one, so an empty slot (0) gives -1 and returns here. The previous
		// detailLines is kept, but the resets above have already happened.
		if (idx < 0) return;

		if (kind == 0 || kind == 4 || kind == 5) {
			int basePrice = GameData.equipmentTable[idx][5];
			if (kind == 4) {
				// The shift halves the price, e.g. 25 becomes 12.
				basePrice = basePrice >> 1;
			}
			detailLines = wrapText(
					GameData.detailHeaders[0] + "："
							+ GameData.equipmentInfo[idx][2] + "\n"
							+ GameData.detailHeaders[1] + "："
							+ GameData.equipmentInfo[idx][3] + "\n"
							+ GameData.statNames[0] + "："
							+ "+" + GameData.equipmentTable[idx][1] + "\n"
							+ GameData.statNames[1] + "："
							+ "+" + GameData.equipmentTable[idx][2] + "\n"
							+ GameData.statNames[2] + "："
							+ "+" + GameData.equipmentTable[idx][3] + "\n"
							+ GameData.statNames[3] + "："
							+ GameData.equipmentTable[idx][4] + "\n"
							+ GameData.statNames[4] + "："
							+ "+" + GameData.equipmentTable[idx][6] + "\n"
							+ "价格" + "：" + (basePrice)
									+ "金币",
					100);
		}

		else if (kind >= 1 && kind <= 3) {
			int basePrice = GameData.upgradeCosts[idx][5];
			if (kind == 2) {
				// This halves the price as kind 4 does, but by division. Both round down for
				// non-negative prices.
				basePrice = basePrice / 2;
			}
			String res = "";
			// Column 0 picks the resource line: column 1 is shown for type 0, column 4 for type 1,
			// and nothing otherwise.
			if (GameData.upgradeCosts[idx][0] == 0) {
				res = GameData.resourceNames[0]
						+ "：" + "+" + GameData.upgradeCosts[idx][1] + "\n";
			} else if (GameData.upgradeCosts[idx][0] == 1) {
				res = GameData.resourceNames[1]
						+ "：" + "+" + GameData.upgradeCosts[idx][4] + "\n";
			}
			detailLines = wrapText(
					GameData.detailHeaders[0] + "："
							+ GameData.consumableInfo[idx][1] + "\n"
							+ GameData.detailHeaders[1] + "："
							+ GameData.consumableInfo[idx][2] + "\n"
							+ res
							+ "价格" + "：" + (basePrice)
									+ "金币",
					100);
		} else if (kind == 6 || kind == 7) {
			int basePrice = GameData.equipmentTable[idx][5];
			detailLines = wrapText(
					GameData.detailHeaders[0] + "："
							+ GameData.equipmentInfo[idx][2] + "\n"
							+ GameData.detailHeaders[1] + "："
							+ GameData.equipmentInfo[idx][3] + "\n"
							+ GameData.statNames[0] + "："
							+ "+" + GameData.equipmentTable[idx][1] + "\n"
							+ GameData.statNames[1] + "："
							+ "+" + GameData.equipmentTable[idx][2] + "\n"
							+ GameData.statNames[2] + "："
							+ "+" + GameData.equipmentTable[idx][3] + "\n"
							+ GameData.statNames[3] + "："
							+ GameData.equipmentTable[idx][4] + "\n"
							+ GameData.statNames[4] + "："
							+ "+" + GameData.equipmentTable[idx][6] + "\n"
							+ "价格" + "：" + (basePrice)
									+ "金币",
					100);
		} else if (kind == 8) {
			String[] names  = { "攻击力", "攻击范围", "消耗魔法", "需天赋点" };
			// Rows 0 to 2 are placeholders, so each row number matches its first column.
			String[][] spellData = {
					{ "0", " ", "",          "" },
					{ "1", " ", "",          "" },
					{ "2", " ", "",          "" },
					{ "3", "冰冽晶", "冰系魔法 ", "引海底海眼中万年水冰晶攻击敌人，寒气逼人。" },
					{ "4", "圣天晶", "冰系魔法", "以九天之上寒气所化冰晶攻击敌人，威力无边." },
					{ "5", "玄武之冻息", "冰系魔法", "玄武本守护极北之地的守护神兽，引万年冻土之息攻击，万物冻结" },
					{ "6", "天雷鸣", "电系魔法", "天界神雷，发动时雷声如同怪兽哀鸣，威力巨大" },
					{ "7", "雷电怒涛", "电系魔法", "引数道神雷，连续攻击如惊海怒涛般汹涌而来." },
					{ "8", "白虎之怒吼", "电系魔法", "白虎本守护极西之地的守护神兽，引天地雷电之力攻击，万里焦土" },
					{ "9", "三昧火", "火系魔法", "火力纯正，能融化世间万物，威力惊人。" },
					{ "10", "红莲火", "火系魔法", "火耀星君手中法宝红莲发出，比三昧真火威力更胜一筹" },
					{ "11", "朱雀之羽焰", "火系魔法", "朱雀本守护极南之地的守护神兽，所发出的火元力更能毁天灭地，." },
					{ "12", "九天冰雷怒", "冰电系魔法", "同时释放玄武之冻息与白虎之怒吼，以冰电之元力攻击." },
					{ "13", "苍穹电火窟 ", "电火系魔法", "同时释放白虎之怒吼与朱雀之羽焰，以或火电之元力攻击." },
					{ "14", "四海冰火界 ", "冰火系魔法", "同时释放玄武之冻息与朱雀之羽焰，以冰火之元力攻击." },
					{ "15", "混沌万元灵", "终极魔法", "盘古开天后由混沌之气结合冰、火、电三种元力，威力能从创天地" } };
					detailLines = wrapText(
					GameData.detailHeaders[0] + "："
							+ spellData[idx][2] + "\n"
							+ GameData.detailHeaders[1] + "："
							+ spellData[idx][3] + "\n"
							+ names[0] + "："
							+ "+" + GameData.skillTable[idx][1] + "\n"
							+ names[1] + "："
							+ "+" + GameData.skillTable[idx][2] + "\n"
							+ names[2] + "："
							+ "+" + GameData.skillTable[idx][3] + "\n"
							+ names[3] + "："
							+ GameData.skillTable[idx][4] + "\n",
					100);
		}

		// This runs after every branch above. For index 7 it replaces whatever text was built,
		// kind 8 included, unless screenState is 4.
		if (idx == 7 && GameScreen.screenState != 4) {
			int basePrice = GameData.equipmentTable[idx][5];
			detailLines = wrapText(
					GameData.detailHeaders[0] + "：" + GameData.equipmentInfo[idx][2] + "\n"
					+ GameData.detailHeaders[1] + "：" + GameData.equipmentInfo[idx][3] + "\n"
					+ "价格" + "：" + basePrice + "金币",
					100);
		}
		// This reads equipmentTable for every kind, so idx must also be a valid row there. A level
		// outside 0..2 leaves quality as the previous call set it.
		if ((GameData.equipmentTable[idx][6]) == 0)
		{
			quality=1;
		}
		else if ((GameData.equipmentTable[idx][6])==1)
		{
			quality=2;
		}
		 else if ((GameData.equipmentTable[idx][6])==2)
		{
			quality=3;
		}
		if (idx == 7 ) quality=4;
		panelWidth = 124;
		// The height holds six text lines plus 34, e.g. a font 12 high gives 106.
		panelHeight = GameData.defaultFont.getHeight() * 6 + 34;
	}
	/**
	 * Copies one page of frameTable, starting at offset, into dataG.
	 */
	private static void fillPageBuffer(int offset) {
		int grp = 0;
		// Table row 1 is used once player.phase passes 5.
		if (player.phase > 5) grp= 1;
		for (int i = 0; i < dataG.length; ++i) {
			if (i + offset < frameTable[grp].length)
				dataG[i] = (byte) (frameTable[grp][i + offset] + 1);
			else
				dataG[i] = 0;
		}
	}
	/**
	 * Merges the two bufferD slots. It shows message 8 when nothing happens, 9 on failure and 10
	 * on success.
	 */
	private void mergeSelectedItems() {
        int resultId;
		int dropIdx = 0;
		// A slot value of 0 is an empty slot. Merging with an empty slot shows message 8 and
		// changes nothing.
		if (bufferD[0] == 0 || bufferD[1] == 0) {
			resultId = 8;
		} else if (bufferD[0] == 8 || bufferD[1] == 8) {
			// Two catalysts together show message 9, and neither slot is cleared.
			if (bufferD[0] == 8 && bufferD[1] == 8 ) {
				resultId = 9;
			} else {
				// the slot holding item 8 is consumed to try to raise the other item's level
				for (int i = 0; i < 2; ++i) {
					if (bufferD[i] == 8) {
						dropIdx = i;
						break;
					}
				}
				if ((GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]) == 0) {
					// These are two separate draws, so success needs the first to be even or the
					// second to be a multiple of 3.
					if (randomInt(10) % 2 == 0 || randomInt(10) % 3 == 0) {
						if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 0) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][1] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][3] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][4] += 5;
							// The byte cast wraps, so a price of 120 plus 10 is stored as -126.
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 10);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						} else if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 1) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][2] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 10);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						} else if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 2) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][1] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][3] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][4] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 20);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						} else if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 3) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][1] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][3] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][4] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 20);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						}
						bufferD[dropIdx] = 0;
						// bufferE is cleared in step with bufferD for the same slot.
						bufferE[dropIdx] = 0;
						resultId = 10;
					} else {
						bufferD[dropIdx] = 0;
						bufferE[dropIdx] = 0;
						resultId = 9;
					}
				} else if ((GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]) == 1) {
					if (randomInt(10) % 2 == 0) {
						if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 0) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][1] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][3] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][4] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 10);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						} else if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 1) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][2] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 10);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						} else if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 2) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][1] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][3] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][4] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte)(GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 20);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						} else if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 3) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][1] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][3] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][4] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte)(GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 20);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						}
						bufferD[dropIdx] = 0;
						bufferE[dropIdx] = 0;
						resultId = 10;
						// Returning here skips the level decrement and the second showMessage
						// below, which would otherwise undo the upgrade.
						showMessage(resultId);
						return;
					} else {
						bufferD[dropIdx] = 0;
					}
					bufferE[dropIdx] = 0;
					// A failed roll at level 1 or 2 also drops the target one level, e.g. 2
					// becomes 1. The catalyst slot is already cleared, but slot 1 - dropIdx still
					// holds the target, so this index stays valid.
					GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6] - 1);
					resultId = 9;
				} else if ((GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]) == 2) {
					if (randomInt(10) % 3 == 0) {
						if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 0) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][1] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][3] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][4] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 10);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						} else if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 1) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][2] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte)(GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 10);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						} else if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 2) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][1] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][3] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][4] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 20);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						} else if (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][0] == 3) {
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][1] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][3] += 3;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][4] += 5;
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][5] + 20);
							GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6]++;
						}
						bufferD[dropIdx] = 0;
						bufferE[dropIdx] = 0;
						resultId = 10;
						showMessage(resultId);
						return;
					} else {
						bufferD[dropIdx] = 0;
					}
					bufferE[dropIdx] = 0;
					GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6] = (byte) (GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6] - 1);
					resultId = 9;
				} else {
					// At level 3 or higher no roll is made. The catalyst is always used up and the
					// target loses a level.
					bufferD[dropIdx] = 0;
					bufferE[dropIdx] = 0;
					GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6] = (byte)(GameData.equipmentTable[bufferD[1 - dropIdx] - 1][6] - 1);
					resultId = 9;
				}
			}
		}
		else {
			resultId = 8;
		}
		showMessage(resultId);
	}
				private void drawDetailLines(Graphics g) {
					paintBackdrop2(g);
					g.setColor(0x00D8D8D8);
					for (int i = 0; i < detailLines.length; ++i) {
						// MIDP treats anchor 0 as TOP|LEFT. Rows are spaced font height plus 4
						// apart, starting at y 10. detailLines must already be set, since
						// buildDetailText can return before filling it.
						g.drawString(detailLines[i], 9, 10 + i * (GameData.defaultFont.getHeight() + 4), 0);
					}
				}
			}
