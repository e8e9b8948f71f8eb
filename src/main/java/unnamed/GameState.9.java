package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the option list, story layer and the detail or prompt windows, picked by category and each
 * menu's second-level state.
 */
public final class GameState extends GameScreen{

	public static int[] save_quick_skill = new int[4];

	// 图片分类
	public static int category;

	// 二级标志位
	public static int magicIndex;

	// 天赋菜单二级标志位
	public static int endingFlag;

	// 神器菜单二级标志位
	public static int menuState;

	public static int frameCount2;

	// 总帧
	public static int frameTick;

	public static byte ctrlFlag;

	// /////////////////////图标
	public static Image backgroundImage;
	public static Image buttonImage2;
	public static Image cursorImage;
	public static Image armSheet;

	public static int itemKind; // 小于 4 时取 bagItems，否则取 dataA

	public static int cursorPos; // 光标

	public static int itemOffset; // 图标显示开始范围

	public static byte[] bagItems;
	public static byte[] dataA;

	public static int counterA;
	public static int colIndex;
	public static int colSize;
	public static int altIndex;
	public static int altSize;
	public static byte[] bufferD;

	// 提供显示行数
	public static String[] detailLines;

	public static Image iconD; // 图标

	public byte quality; // 品质

	// 提供选择框最大长度
	public static int detailWidth;
	// 提供选择框最大宽度
	public static int detailHeight;

	public static int helpVisible;

	public int lineTotal; // 滚动文字的偏移

	public int exitCode; // 当前选中的选项

	public StoryScreen detailPanel;

	public static boolean endReached;
	public static boolean busy;

	private final int 图片索引_动作神兽魄 = 352;

	private final int 图片索引_缩魂过程 = 354;

	private final int 图片索引_神器 = 355;

	private final int 二级窗口_神兽 = 3521;

	//天赋功能
	private final int 技能菜单_天赋功能 = 3541;
	private final int 技能菜单_天赋有点数不足 = 3542;
	private final int 技能菜单_天赋赋予成功 = 3543;
	private final int 技能菜单_导入快捷栏成功 = 3544;
	private final int 技能菜单_已经具有此天赋 = 3545;
	private final int 技能菜单_未具有前一等级天赋 = 3546;
	private final int 技能菜单_还未具有此天赋 = 3547;

	//神器升级
	private final int 装备升级菜单_材料不足 = 3551;
	private final int 装备升级菜单_放入材料 = 3552;
	private final int 装备升级菜单_脱掉装备 = 3553;
	private final int 装备升级菜单_物品已满 = 3554;
	private final int 装备升级菜单_物品无变化 = 3555;
	private final int 装备升级菜单_属性增加 = 3556;
	
	
	// 绘制选项表
	private void drawLines(Graphics graphics, int x, int y) {
		int width = x;
		int height = y;
		drawPanel(graphics, width, height, detailWidth, detailHeight);
		graphics.setClip(width, height, detailWidth, detailHeight);
		for (int i = 0; i < GameConstants.menuOptions.length; i++) {
			graphics.setColor(0xffffff);
			String string = GameConstants.menuOptions[i];
			// Option 1 also shows the sound state. soundFlag must be a valid index into
			// toggleLabels.
			if (i == 1)
				string = (new StringBuffer()).append(GameConstants.menuOptions[i])
						.append(GameConstants.toggleLabels[GameScreen.soundFlag]).toString();
			// Rows start 10 pixels below the panel top and are one font height apart. The row at
			// exitCode is drawn outlined.
			if (i == exitCode)
				drawOutlinedText(graphics, string, width + 9, height + 10
						+ i * GameConstants.defaultFont.getHeight(), 0x50ab, 0xffffff);
			else
				graphics.drawString(string, width + 9, height + 10
						+ i * GameConstants.defaultFont.getHeight(), 0);
		}

	}

	// 绘制剧情层
	private void drawDetail(Graphics graphics) {
		// Nothing is drawn while no story panel is set.
		if (detailPanel != null)
			detailPanel.paint(graphics);
	}
	
	// 重置标志
	private static void resetFlags() {
		endReached = false;
		busy = false;
	}

	// 按分类与二级标志位绘制详情窗口或提示框
	private void drawContent(Graphics graphics, String[] strings, int x, int y, int width, int height) {
		int count = 0;
		switch (category) {
			// 神兽
			case 图片索引_动作神兽魄:
				switch (magicIndex) {
					case 二级窗口_神兽: {
						drawPanel(graphics, x, y, width, height);
						drawScrollingText(graphics, strings, x, y, width);
						graphics.setClip(11 + x, 7 + y, 18, 18); // 裁剪窗口 放置文字和图片
						graphics.setColor(0xffff00);
						graphics.setColor(0xff);
						// The sheet is a grid of 18x18 cells, so this is its column count.
						int tranis = cursorImage.getWidth();
						int locale = tranis / 18;
						
						int temp2;
						if (itemKind < 4) {
							// Stored ids start at 1, so 1 is subtracted to get a cell index. An id
							// of 0 would give -1.
							temp2 = bagItems[itemKind] - 1;
						} else {
							// Subtracting the scroll start from the cursor gives the position
							// among the visible icons.
							temp2 = dataA[cursorPos - itemOffset] - 1;
						}
						// The image is shifted so the wanted cell lands in the 18x18 clip.
						// Example: a 90-pixel-wide sheet has 5 columns. Item id 8 becomes index 7,
						// which is column 2, row 1, so the image is drawn at x+11-36, y+7-18.
						graphics.drawImage(cursorImage, x + 11 - temp2 % locale * 18, y -
										temp2 / locale * 18 + 7, 0);
						// Restores the panel clip so the name and options are not cut to the icon
						// cell.
						graphics.setClip(x, y, width, height);
						// Any other quality value keeps the last colour set above (0xff).
						if (quality == 1)
							graphics.setColor(0xffffff);
						else if (quality == 2)
							graphics.setColor(0xc000ff);
						else if (quality == 3)
							graphics.setColor(0xfffc00);
						else if (quality == 4)
							graphics.setColor(0xe3047d);
						
						// Anchor 0x11 is HCENTER|TOP, so the name is centred on x 120 whatever the
						// panel x is.
						graphics.drawString(GameConstants.equipmentInfo[temp2][1], 120, y + 4, 0x11);
				
						String[] data = GameConstants.soulItemOptions;
						if (itemKind >= 4) {
							data = GameConstants.sliceItemOptions;
						}
						// 当前选项下列文字 以及绘制
						for (int i = 0; i < data.length; i++) {
							graphics.setColor(0xffff00);
							int size = 0;
							if (helpVisible == i) {
								graphics.setColor(0xff0000);
								// Toggles between 0 and 1 every 2 frames, so the selected option
								// shifts by one pixel.
								size = frameTick / 2 % 2;
							}
							// No option labels are drawn for icon index 7.
							if (temp2 != 7)
								graphics.drawString(data[i], x + 5 + i
										* (width - GameConstants.defaultFont.stringWidth(data[i]) - 5) + size,
										y + height - GameConstants.defaultFont.getHeight() - 4, 0);
						}
						break;
					}
					default:
						break;
				}
				break;

			//天赋功能
			case 图片索引_缩魂过程:
				switch (endingFlag) {
					case 技能菜单_天赋功能: {
						drawPanel(graphics, x, y, width, height);
						drawScrollingText(graphics, strings, x, y, width);
						graphics.setClip(11 + x, 7 + y, 18, 18); // 裁剪窗口 放置文字和图片
						graphics.setColor(0xffff00);
						graphics.setColor(0xff);
						

						// Rows 0 to 2 have blank names, so those indices show an empty title.
						String[][] 天赋列表 = {{"0", " ", "", ""}, {"1", " ", "", ""},
								{"2", " ", "", ""},{"3", "冰冽晶", "冰系魔法 ", "引海底海眼中万年水冰晶攻击敌人，寒气逼人。",},
								{"4", "圣天晶", "冰系魔法", "以九天之上寒气所化冰晶攻击敌人，威力无边.",},{"5", "玄武之冻息", "冰系魔法", "玄武本守护极北之地的守护神兽，引万年冻土之息攻击，万物冻结",},
								{"6", "天雷鸣", "电系魔法", "天界神雷，发动时雷声如同怪兽哀鸣，威力巨大",},{"7", "雷电怒涛", "电系魔法", "引数道神雷，连续攻击如惊海怒涛般汹涌而来.",},{"8", "白虎之怒吼", "电系魔法", "白虎本守护极西之地的守护神兽，引天地雷电之力攻击，万里焦土",},
								{"9", "三昧火", "火系魔法", "火力纯正，能融化世间万物，威力惊人。",},{"10", "红莲火", "火系魔法", "火耀星君手中法宝红莲发出，比三昧真火威力更胜一筹",},{"11", "朱雀之羽焰", "火系魔法", "朱雀本守护极南之地的守护神兽，所发出的火元力更能毁天灭地，.",},
								{"12", "九天冰雷怒", "冰电系魔法", "同时释放玄武之冻息与白虎之怒吼，以冰电之元力攻击.",},{"13", "苍穹电火窟 ", "电火系魔法", "同时释放白虎之怒吼与朱雀之羽焰，以或火电之元力攻击.",},{"14", "四海冰火界 ", "冰火系魔法", "同时释放玄武之冻息与朱雀之羽焰，以冰火之元力攻击.",},{"15", "混沌万元灵", "终极魔法", "盘古开天后由混沌之气结合冰、火、电三种元力，威力能从创天地",},
								};
										
						// The talent icon sheet is 4 cells wide. counterA must stay within 0..15,
						// the rows of the talent table.
						int k = counterA;
						graphics.drawImage(iconD, x + 11 - k % 4 * 18, y - k / 4 * 18 + 7,
										0);
						graphics.setClip(x, y, width, height);
						graphics.setColor(0x28ed6);
						graphics.drawString(天赋列表[k][1], 120, y + 4, 0x11);
						
						String[] data = {"赋予", "使用", "取消"};
						for (int i = 0; i < data.length; i++) {
							graphics.setColor(0xff00);
							int size = 0;
							if (helpVisible == i) {
								graphics.setColor(0xff0000);
								size = frameTick / 2 % 2;
							}	
									
							// The product is divided by 2, so the three labels sit at the left,
							// near the middle and at the right.
							graphics.drawString(data[i], x + 5 + i
									* (width - GameConstants.defaultFont.stringWidth(data[i]) - 5) / 2 + size,
									y + height - GameConstants.defaultFont.getHeight() - 4, 0);
						}
						}
						break;
					case 技能菜单_天赋有点数不足:
						drawDialogFrame(graphics);
						graphics.drawString("天赋点数不足", 120, y + 8, 0x11);
						break;
						
					case 技能菜单_天赋赋予成功:
						drawDialogFrame(graphics);
						graphics.drawString("赋予此天赋成功!", 120, y + 8, 0x11);
						break;
						
					case 技能菜单_导入快捷栏成功:
						drawDialogFrame(graphics);
						graphics.drawString("导入快捷栏成功!", 120, y + 8, 0x11);
						break;
						
					case 技能菜单_已经具有此天赋:
						drawDialogFrame(graphics);
						graphics.drawString("已经具有此天赋", 120, y + 8, 0x11);
						break;
						
					case 技能菜单_未具有前一等级天赋:
						drawDialogFrame(graphics);
						graphics.drawString("未具有前一等级天赋", 120, y + 8, 0x11);
						break;
						
					case 技能菜单_还未具有此天赋:
						drawDialogFrame(graphics);
						graphics.drawString("还未具有此天赋", 120, y + 8, 0x11);
						break;	
						
					default:
						break;
				}
				break;
	             
			//神器赋予升级
			case 图片索引_神器:
				switch (menuState) {
					//材料不足
					case 装备升级菜单_材料不足:
						drawDialogFrame(graphics);
						graphics.drawString("物品不足", 120, y + 8, 0x11);
						break;
					// 放入材料	
					case 装备升级菜单_放入材料: {
						drawPanel(graphics, x, y, width, height);
						drawScrollingText(graphics, strings, x, y, width);
						graphics.setClip(11 + x, 7 + y, 18, 18); // 裁剪窗口 放置文字和图片
						graphics.setColor(0xffff00);
						graphics.setColor(0xff);
						int tranis = cursorImage.getWidth();
						int locale = tranis / 18;
						// The icon id is read from dataA at altIndex - altSize*2. The result must
						// stay within the array.
						int temp2 = dataA[altIndex - altSize * 2] - 1;
						graphics.drawImage(cursorImage, x + 11 - temp2 % locale * 18, y - temp2 / locale * 18 + 7,
										0);

						graphics.setClip(x, y, width, height);
						if (quality == 1)
							graphics.setColor(0xffffff);
						else if (quality == 2)
							graphics.setColor(0xc000ff);
						else if (quality == 3)
							graphics.setColor(0xfffc00);
						else if (quality == 4)
							graphics.setColor(0xe3047d);
						
						graphics.drawString(GameConstants.equipmentInfo[temp2][1], 120, y + 4, 0x11);
						
						String[] data = GameConstants.materialOptions;
						// 当前选项下列文字 以及绘制
						for (int i = 0; i < data.length; i++) {
							graphics.setColor(0xffff00);
							int size = 0;
							if (helpVisible == i) {
								graphics.setColor(0xff0000);
								size = frameTick / 2 % 2;
							}
							graphics.drawString(data[i], x + 5 + i
									* (width - GameConstants.defaultFont.stringWidth(data[i]) - 5) + size,
									y + height - GameConstants.defaultFont.getHeight() - 4, 0);
						}
					}
						break;
					
					// 脱掉装备
					case 装备升级菜单_脱掉装备:{
					drawPanel(graphics, x, y, width, height);
					drawScrollingText(graphics, strings, x, y, width);
					graphics.setClip(11 + x, 7 + y, 18, 18); // 裁剪窗口 放置文字和图片
					graphics.setColor(0xffff00);
					graphics.setColor(0xff);
					int tranis = armSheet.getWidth();
					int locale = tranis / 18;
					// Same layout as the materials window, but it reads bufferD and the armSheet
					// icons.
					int temp2 = bufferD[colIndex - colSize * 2] - 1;
					graphics.drawImage(armSheet, x + 11 - temp2 % locale * 18, y - temp2 / locale * 18 + 7,
										0);

					graphics.setClip(x, y, width, height);
					if (quality == 1)
						graphics.setColor(0xffffff);
					else if (quality == 2)
						graphics.setColor(0xc000ff);
					else if (quality == 3)
						graphics.setColor(0xfffc00);
					else if (quality == 4)
						graphics.setColor(0xe3047d);
						
					graphics.drawString(GameConstants.equipmentInfo[temp2][1], 120, y + 4, 0x11);
						
					String[] data = GameConstants.equipmentOptions;
						// 当前选项下列文字 以及绘制
					for (int i = 0; i < data.length; i++) {
						graphics.setColor(0xffff00);
						int size = 0;
						if (helpVisible == i) {
							graphics.setColor(0xff0000);
							size = frameTick / 2 % 2;
						}
						graphics.drawString(data[i], x + 5 + i
								* (width - GameConstants.defaultFont.stringWidth(data[i]) - 5) + size,
								y + height - GameConstants.defaultFont.getHeight() - 4, 0);
					}
				}
					break;
					
					case 装备升级菜单_物品已满:
						drawDialogFrame(graphics);
						graphics.drawString("物品已满", 120, y + 8, 0x11);
						break;
						
					case 装备升级菜单_物品无变化:
						drawDialogFrame(graphics);
						graphics.drawString("物品无变化", 120, y + 8, 0x11);
						break;
						
					case 装备升级菜单_属性增加:
						drawDialogFrame(graphics);
						graphics.drawString("物品属性增加", 120, y + 8, 0x11);
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	// 在详情窗口内向上滚动显示说明文字
	private void drawScrollingText(Graphics graphics, String[] strings, int x, int y, int width) {
		
		graphics.setColor(14211288);
		// The text window starts 26 pixels below the panel top and is exactly 5 font rows tall.
		graphics.setClip(2 + x, 26 + y, width - 4, GameConstants.defaultFont.getHeight() * 5);
		// The text moves up 4 pixels every other frame. Once it passes the limit the 4 is added
		// back, so it stops there instead of wrapping.
		if (frameTick % 2 == 0) {
			lineTotal=lineTotal - 4;
			// The limit depends on detailLines, not on the strings drawn. If detailLines fits in 5
			// rows, the text rises until it has crossed the whole window (-5 rows). Otherwise it
			// stops at -n rows, with the last line in the bottom row.
			if (detailLines.length * GameConstants.defaultFont.getHeight() <= GameConstants.defaultFont
					.getHeight() * 5) {
				if (lineTotal < -GameConstants.defaultFont.getHeight() * 5)
				lineTotal =lineTotal -  -4;
			} else if (lineTotal < -detailLines.length * GameConstants.defaultFont.getHeight())
			lineTotal =lineTotal -  -4;
		}
		for (int i = 0; i < strings.length; i++)
			graphics.drawString(strings[i], 5 + x, 26 + y + (5 * GameConstants.defaultFont.getHeight())
					+ lineTotal + i * GameConstants.defaultFont.getHeight(), 0);
	}
	
}
