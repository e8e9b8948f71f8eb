package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends GameScreen
{
	/**
	 * Dispatches the confirm action for the current screen category. Each branch reads static
	 * selection state (counterA, itemKind, cursorPos, altIndex, colIndex) that must already point
	 * at the chosen entry.
	 */
	private void handleCommand()
	{
		switch (GameState.category)
		{
		case 354:
			{
				// helpVisible 0 unlocks the entry at counterA, 1 places an unlocked entry in
				// byteA, and any other value switches to sub-stage 3540.
				if (GameState.helpVisible == 0)
				{
					// Entries form groups 3-5, 6-8 and 9-11. The first entry of each group has no
					// prerequisite. Every later entry in a group needs the entry just before it
					// already set in dataE.
					if (counterA < 6)
					{
						if (counterA == 3)
						{
							if (dataE[counterA] == 1)
							{
								showMessage(12);
							}
							else if (player.attr6 >= GameConstants.skillTable[counterA][4])
							{
								// The flag is set before the cost is paid, and only after the
								// attr6 check passed, so attr6 never goes negative here. For
								// example, attr6 10 with a cost of 4 leaves 6.
								dataE[counterA] = 1;
								player.attr6 -= GameConstants.skillTable[counterA][4];
								showMessage(14);
							}
							else
							{
								showMessage(11);
							}
						}
						else if (dataE[counterA] == 1)
						{
							showMessage(12);
						}
						else if (dataE[counterA - 1] == 0)
						{
							showMessage(13);
						}
						else if (player.attr6 >= GameConstants.skillTable[counterA][4])
						{
							dataE[counterA] = 1;
							player.attr6 -= GameConstants.skillTable[counterA][4];
							showMessage(14);
						}
						else
						{
							showMessage(11);
						}
					}
					else if (counterA < 9)
					{
						if (counterA == 6)
						{
							if (dataE[counterA] == 1)
							{
								showMessage(12);
							}
							else if (player.attr6 >= GameConstants.skillTable[counterA][4])
							{
								dataE[counterA] = 1;
								player.attr6 -= GameConstants.skillTable[counterA][4];
								showMessage(14);
							}
							else
							{
								showMessage(11);
							}
						}
						else if (dataE[counterA] == 1)
						{
							showMessage(12);
						}
						else if (dataE[counterA - 1] == 0)
						{
							showMessage(13);
						}
						else if (player.attr6 >= GameConstants.skillTable[counterA][4])
						{
							dataE[counterA] = 1;
							player.attr6 -= GameConstants.skillTable[counterA][4];
							showMessage(14);
						}
						else
						{
							showMessage(11);
						}
					}
					else if (counterA < 12)
					{
						if (counterA == 9)
						{
							if (dataE[counterA] == 1)
							{
								showMessage(12);
							}
							else if (player.attr6 >= GameConstants.skillTable[counterA][4])
							{
								dataE[counterA] = 1;
								player.attr6 -= GameConstants.skillTable[counterA][4];
								showMessage(14);
							}
							else
							{
								showMessage(11);
							}
						}
						else if (dataE[counterA] == 1)
						{
							showMessage(12);
						}
						else if (dataE[counterA - 1] == 0)
						{
							showMessage(13);
						}
						else if (player.attr6 >= GameConstants.skillTable[counterA][4])
						{
							dataE[counterA] = 1;
							player.attr6 -= GameConstants.skillTable[counterA][4];
							showMessage(14);
						}
						else
						{
							showMessage(11);
						}
					}
					else if (counterA == 12)
					{
						if (dataE[counterA] == 1)
						{
							showMessage(12);
						}
						else if (dataE[5] == 0 || dataE[8] == 0)
						{
							showMessage(13);
						}
						else if (player.attr6 >= GameConstants.skillTable[counterA][4])
						{
							dataE[counterA] = 1;
							player.attr6 -= GameConstants.skillTable[counterA][4];
							showMessage(14);
						}
						else
						{
							showMessage(11);
						}
					}
					else if (counterA == 13)
					{
						if (dataE[counterA] == 1)
						{
							showMessage(12);
						}
						else if (dataE[11] == 0 || dataE[8] == 0)
						{
							showMessage(13);
						}
						else if (player.attr6 >= GameConstants.skillTable[counterA][4])
						{
							dataE[counterA] = 1;
							player.attr6 -= GameConstants.skillTable[counterA][4];
							showMessage(14);
						}
						else
						{
							showMessage(11);
						}
					}
					else if (counterA == 14)
					{
						if (dataE[counterA] == 1)
						{
							showMessage(12);
						}
						else if (dataE[11] == 0 || dataE[5] == 0)
						{
							showMessage(13);
						}
						else if (player.attr6 >= GameConstants.skillTable[counterA][4])
						{
							dataE[counterA] = 1;
							player.attr6 -= GameConstants.skillTable[counterA][4];
							showMessage(14);
						}
						else
						{
							showMessage(11);
						}
					}
					else if (counterA == 15)
					{
						if (dataE[counterA] == 1)
						{
							showMessage(12);
						}
						else if (dataE[11] == 0 || dataE[8] == 0 || dataE[5] == 0)
						{
							showMessage(13);
						}
						else if (player.attr6 >= GameConstants.skillTable[counterA][4])
						{
							dataE[counterA] = 1;
							player.attr6 -= GameConstants.skillTable[counterA][4];
							showMessage(14);
						}
						else
						{
							showMessage(11);
						}
					}
				}
				else if (GameState.helpVisible == 1)
				{
					// Only entries already unlocked in dataE can be placed.
					if (dataE[counterA] > 0)
					{
						int i = 0;

						// Slots below 3 are never searched. A stored 0 marks a free slot.
						for (int j = 3; j < byteA.length; j++)
						{
							if (byteA[j] == 0)
							{
								// The pre-increment stores counterA + 1, so a stored value is
								// never 0. It also leaves counterA itself one higher afterwards.
								byteA[j] = (byte)++counterA;
								// byteB is refreshed from byteA after every placement so the
								// copied arguments match the new slot.
								loadCommandArgs(0);
								animStep = 0;
								activeSlot = 3;
								i = 1;

								break;
							}
						}

						// no free slot: overwrite the first skill slot
						if (i == 0)
						{
							byteA[3] = (byte)++counterA;
							loadCommandArgs(0);
							animStep = 0;
							activeSlot = 3;
						}

						showMessage(15);
					}
					else
					{
						showMessage(16);
					}
				}
				else
				{
					setSubStage(3540);
				}

				break;
			}
		// With helpVisible 0, an itemKind below 4 moves that equipped item back to the box. Any
		// other itemKind equips the box item at the cursor, unless its stored value minus 1 is 7.
		case 352:
			{
				if (GameState.helpVisible == 0)
				{
					boolean k = false;

					if (GameState.itemKind < 4)
					{
						k = tryEquipSlot(GameState.itemKind);
					}
					else if ((int)(dataA[GameState.cursorPos - GameState.itemOffset] - 1) != 7)
					{
						k = tryMoveItem(GameState.cursorPos - GameState.itemOffset);
					}

					if (!k)
					{
						// Message 17 is for the excluded value 7. Message 2 is for a full box or a
						// level that is too low.
						showMessage(dataA[GameState.cursorPos - GameState.itemOffset] - 1 == 7 ? 17 : 2);
					}
				}

				// frameCount2 is set on every path, whether the action succeeded, failed or was
				// skipped.
				GameState.frameCount2 = 3520;

				break;
			}
		case 355:
			{
				switch (GameState.endingFlag)
				{
				// Moves the selected box item into the first zero entry of bufferE. The last two
				// entries of bufferE are never filled here. Message 7 is shown when no entry is
				// free.
				case 3552:
					{
						if (GameState.helpVisible == 0)
						{
							int l = 0;
							int i1 = 0;

							for (int j1 = 0; j1 < bufferE.length - 2; j1++)
							{
								if (bufferE[j1] == 0)
								{
									// altIndex - altSize * 2 turns the absolute index into an
									// offset within the current dataA page.
									bufferE[j1] = dataA[altIndex - altSize * 2];
									dataA[altIndex - altSize * 2] = 0;
									boxLevels[altIndex] = 0;
									i1 = 1;

									break;
								}
							}

							if (i1 != 0)
							{
								loadSwapBuffer(colSize * 2);
							}
							else
							{
								l = 7;
							}

							if (l == 7)
							{
								showMessage(7);
							}
							else
							{
								setFlag(3550);
							}
						}
						else
						{
							setFlag(3550);
						}

						break;
					}
				// Reverse move: the bufferD entry at colIndex goes into the first empty box level,
				// and both views are then reloaded.
				case 3553:
					{
						if (GameState.helpVisible == 0)
						{
							int i2 = 0;
							int k2 = 0;

							for (int l2 = 0; l2 < boxLevels.length; l2++)
							{
								if (boxLevels[l2] == 0)
								{
									boxLevels[l2] = bufferD[colIndex];
									bufferE[colIndex] = 0;
									loadSwapBuffer(colSize * 2);
									k2 = 1;

									break;
								}
							}

							if (k2 != 0)
							{
								loadDataPage(altSize * 2);
							}
							else
							{
								i2 = 7;
							}

							if (i2 == 7)
							{
								showMessage(7);
							}
							else
							{
								setFlag(3550);
							}
						}
						else
						{
							setFlag(3550);
						}

						break;
					}
				}

				break;
			}
		}
	}

	/**
	 * Unequips slot i into the first empty box level. Returns false with nothing changed when the
	 * box is full.
	 */
	private boolean tryEquipSlot(int i)
	{
		int j = 0;

		for (int k = 0; k < boxLevels.length; k++)
		{
			if (boxLevels[k] == 0)
			{
				boxLevels[k] = bagItems[i];
				j = 1;

				break;
			}
		}

		if (j != 0)
		{
			// The item's effect is removed while bagItems[i] still holds it. Clearing it first
			// would make the row index -1.
			applyItemEffect(bagItems[i] - 1, -1);
			bagItems[i] = 0;
			loadDataPage(itemOffset);

			return true;
		}

		return false;
	}

	/**
	 * Equips the item at dataA[i]. equipmentTable column 0 gives the slot and column 6 the
	 * required level. Returns false, with nothing changed, when player.level is too low.
	 */
	private boolean tryMoveItem(int i)
	{
		byte byte1 = GameConstants.equipmentTable[dataA[i] - 1][0];

		if (player.level >= GameConstants.equipmentTable[dataA[i] - 1][6])
		{
			byte byte2;

			if (bagItems[byte1] == 0)
			{
				bagItems[byte1] = dataA[i];
				boxLevels[cursorPos] = 0;
			}
			else
			{
				// An occupied slot is swapped: the old item goes back into the box and its effect
				// is removed before the new one is applied.
				byte2 = bagItems[byte1];
				applyItemEffect(bagItems[byte1] - 1, -1);
				bagItems[byte1] = dataA[i];
				boxLevels[cursorPos] = byte2;
			}

			applyItemEffect(bagItems[byte1] - 1, 1);

			// Slot 1 also changes the player's animation.
			if (byte1 == 1)
			{
				player.setAnimation(bagItems[byte1]);
			}

			loadDataPage(itemOffset);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * j is +1 to apply an item and -1 to remove it. Kinds 0, 2 and 3 change attr3, attr9 and attr7
	 * from columns 1, 3 and 4. Kind 1 changes attr8 from column 2. Other kinds have no effect. For
	 * example, removing an item whose column 1 is 5 lowers attr3 by 5.
	 */
	private static void applyItemEffect(int i, int j)
	{
		switch (GameConstants.equipmentTable[i][0])
		{
		case 0:
		case 2:
		case 3:
			player.attr3 += j * GameConstants.equipmentTable[i][1];
			player.attr9 += j * GameConstants.equipmentTable[i][3];
			player.attr7 += j * GameConstants.equipmentTable[i][4];

			break;
		case 1:
			player.attr8 += j * GameConstants.equipmentTable[i][2];

			break;
		}
	}

	/**
	 * Copies byteB.length bytes starting at byteA[i]. byteA must hold at least i + byteB.length
	 * bytes.
	 */
	private void loadCommandArgs(int i)
	{
		for (int j = 0; j < byteB.length; j++)
		{
			byteB[j] = byteA[i + j];
		}
	}

	private static void drawDialogFrame(Graphics graphics)
	{
		graphics.setFont(GameConstants.defaultFont);

		// Centres the panel plus its margins on the 240x320 screen. Subtraction binds tighter than
		// >>, so panelWidth 100 gives (240 - 120) >> 1 = 60.
		int i = 240 - GameState.panelWidth - 20 >> 1;
		int j = 320 - GameState.panelHeight - 10 >> 1;

		drawPanel(graphics, i, j, GameState.panelWidth + 20, GameState.panelHeight + 10);
		graphics.setColor(14211288);
		graphics.setClip(i + 4, j + 4, GameState.panelWidth + 20, GameState.panelHeight + 10);
	}

	/**
	 * Copies bufferD.length bytes starting at bufferE[i]. bufferE must hold at least i +
	 * bufferD.length bytes.
	 */
	private static void loadSwapBuffer(int i)
	{
		for (int j = 0; j < bufferD.length; j++)
		{
			bufferD[j] = bufferE[i + j];
		}
	}

	private static void drawMapMarker(Graphics graphics)
	{
		short[][] ai = {{74, 93}, {74, 93}, {74, 93}, {45,
				23
			}, {201, 18}, {128, 59}, {176, 25}, {132, 126}, {
				200, 170
			}, {15, 141}, {64, 180}, {124, 227}, {60, 233}, {
				171, 255
			}, {39, 295}};

		String[] as =
		{

			"\u674e\u65af\u5e9c", "\u79e6\u5de5\u5320\u94fa", "\u54b8\u9633", "\u96cd\u57ce", "\u54b8\u9633\u5317", "\u54b8\u9633\u72f1", "\u4e91\u9633\u72f1", "\u5c71\u9633\u90e1", "\u6bd0\u56fd",
			"\u97e9",

				"\u8d75",

				"\u71d5",

				"\u9b4f",

				"\u9f50",

				"\u695a"
		};

		int i = 0;

		// A message that matches no name falls back to index 0. The arrays as and ai must stay the
		// same length.
		for (int j = 0; j < as.length; j++)
		{
			if (GameState.message.equals(as[j]))
			{
				i = j;

				break;
			}
		}

		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(GameState.cornerImage, 0, 0, 0);
		// animated 16x16 marker, three frames side by side
		graphics.setClip(ai[i][0], ai[i][1], 16, 16);
		// Each of the three frames is held for two ticks. For example, frameTick 5 gives 5 / 2 % 3
		// = 2, which shifts the strip left by 32.
		graphics.drawImage(GameState.borderImage, ai[i][0] - GameState.frameTick / 2 % 3 * 16, ai[i][1], 0);
	}

	private void onKeyAction(int i)
	{
		keyCode = normalizeDirection(i);

		switch (keyCode)
		{
		case -7:
			releaseMapImages();
			setSceneId(32);

			break;
		}
	}

	/**
	 * The value in the active byteA slot selects the action. 1 uses the first allItems value from
	 * 1 to 3 while attr2 < attr3. 2 uses the first value above 4 while attr4 < attr5. 3 uses a
	 * value of 4. Values above 3 check attr4 against skillTable[value - 4][3]. Values of 0 or less
	 * do nothing.
	 */
	private void handleCommandSelect()
	{
		if (byteA[animStep] == 1)
		{
			int i = 0;

			if (player.attr2 < player.attr3)
			{
				int j = 0;

				while (j < allItems.length)
				{
					if (allItems[j] > 0 && allItems[j] < 4)
					{
						i = 1;
						// Item values are 1-based, so value - 1 is the upgradeCosts row.
						executeItemAction(allItems[j] - 1);
						allItems[j] = 0;
						loadItemPage(0);

						break;
					}

					j++;
				}

				if (i == 0)
				{
					showHint(1);
				}
			}
			else
			{
				showHint(2);
			}
		}
		else if (byteA[animStep] == 2)
		{
			int k = 0;

			if (player.attr4 < player.attr5)
			{
				int l = 0;

				while (l < allItems.length)
				{
					if (allItems[l] > 4)
					{
						k = 1;
						executeItemAction(allItems[l] - 1);
						allItems[l] = 0;
						loadItemPage(0);

						break;
					}

					l++;
				}

				if (k == 0)
				{
					showHint(1);
				}
			}
			else
			{
				showHint(3);
			}
		}
		else if (byteA[animStep] == 3)
		{
			boolean flag = false;

			for (int i1 = 0; i1 < allItems.length; i1++)
			{
				if (allItems[i1] == 4)
				{
					flag = true;
					executeItemAction(allItems[i1] - 1);
					allItems[i1] = 0;
					loadItemPage(0);

					break;
				}
			}

			if (flag)
			{
				;
			}
			else
			{
				showHint(1);
			}
		}
		else if (byteA[animStep] <= 3)
		{
			;
		}
		else if (player.attr4 >= GameConstants.skillTable[byteA[animStep] - 4][3])
		{
			loadKillImages();
			finished = true;
		}
		else
		{
			showHint(4);
		}
	}

	private void loadKillImages()
	{
		imageRow = new Image[2];

		for (int i = 0; i < imageRow.length; i++)
		{
			imageRow[i] = ImageCache.load(new StringBuffer("/pskill").append(i).append(".png").toString());
		}
	}

	/**
	 * Column 0 selects the kind. Kind 0 adds column 1 to attr2, kind 1 adds column 4 to attr4, and
	 * kind 3 resets flags and loads script "1.s". Kind 2 and unknown kinds do nothing.
	 */
	private void executeItemAction(int i)
	{
		switch (GameConstants.upgradeCosts[i][0])
		{
		case 0:
			addFood(GameConstants.upgradeCosts[i][1]);

			break;
		case 1:
			addHealth(GameConstants.upgradeCosts[i][4]);

			break;
		case 2:
		default:
			break;
		case 3:
			resetFlags();
			ScriptRunner.setScreen("/1");
			GameScreen.gameEngine.loadScript(context, "1.s");
			break;
		}
	}

	/**
	 * Caps attr2 at attr3: attr2 90, cap 100 and i 20 give 100. A negative i is not bounded below.
	 */
	private static void addFood(int i)
	{
		player.attr2 += i;

		if (player.attr2 >= player.attr3)
		{
			player.attr2 = player.attr3;
		}
	}

	/**
	 * Caps attr4 at attr5. A negative i is not bounded below.
	 */
	private static void addHealth(int i)
	{
		player.attr4 += i;

		if (player.attr4 > player.attr5)
		{
			player.attr4 = player.attr5;
		}
	}

	/**
	 * k1 of 0 draws nothing. l1 indexes the engine's transform table only when transforms are
	 * enabled; otherwise transform 0 (no transform) is used.
	 */
	private void drawSpriteFrame(Graphics graphics, int i, int j, Image image, int k, int l, int i1, int j1, int k1, int l1)
	{
		if (k1 == 0)
		{
			return;
		}

		byte byte0 = 0;

		if (GameScreen.gameEngine.transformsEnabled)
		{
			byte byte1 = GameScreen.gameEngine.transforms[l1];

			drawRegionClipped(graphics, i, j, image, k, l, i1, j1, byte1);
		}
		else
		{
			drawRegionClipped(graphics, i, j, image, k, l, i1, j1, byte0);
		}
	}

	private void drawSpriteFrameAlt(Graphics graphics, int i, int j, Image image, int k, int l, int i1, int j1, int k1, int l1)
	{
		if (k1 == 0)
		{
			return;
		}

		byte byte0 = 0;

		if (GameScreen.gameEngine.altTransformsEnabled)
		{
			byte byte1 = GameScreen.gameEngine.altTransforms[l1];

			drawRegionClipped(graphics, i, j, image, k, l, i1, j1, byte1);
		}
		else
		{
			drawRegionClipped(graphics, i, j, image, k, l, i1, j1, byte0);
		}
	}

	/**
	 * The clip limits drawing to the destination cell. Exceptions from drawRegion, such as a
	 * source region outside the image, drop only this draw.
	 */
	private static void drawRegionClipped(Graphics graphics, int i, int j, Image image, int k, int l, int i1, int j1, int k1)
	{
		graphics.setClip(i, j, i1, j1);

		try
		{
			graphics.drawRegion(image, k, l, i1, j1, k1, i, j, 0);
		}
		catch (Exception exception) {}
	}

	/**
	 * Row-major index: with 20 columns, row 2 and column 3 give 43.
	 */
	private static int cellIndex(int i, int j)
	{
		return i * GameScreen.gameEngine.columns + j;
	}

	/**
	 * i is the column and j the row. The tile value minus 1 must be in list A and the tile type
	 * must be in list B.
	 */
	private boolean canUseTile(int i, int j)
	{
		int k = GameScreen.gameEngine.tiles[j][i] - 1;
		byte byte0 = GameScreen.gameEngine.tileTypes[j][i];
		int[] ai = getAllowedTypesA();
		int[] ai1 = getAllowedTypesB();
		boolean flag = false;
		boolean flag1 = false;

		for (int l = 0; l < ai.length; l++)
		{
			if (k == ai[l])
			{
				flag = true;

				break;
			}
		}

		for (int i1 = 0; i1 < ai1.length; i1++)
		{
			if (byte0 == ai1[i1])
			{
				flag1 = true;

				break;
			}
		}

		return flag && flag1;
	}

	// tile ids accepted on the current map
	private static int[] getAllowedTypesA()
	{
		int i = GameScreen.gameEngine.layers[2].mapId;
		int[] ai = (int[])null;

		if (i == 0)
		{
			ai = new int[8];
			ai[6] = 6;
			ai[0] = 0;
			ai[1] = 1;
			ai[2] = 2;
			ai[3] = 3;
			ai[4] = 4;
			ai[5] = 5;
			ai[7] = 7;
		}
		else if (i == 1)
		{
			ai = new int[1];
			ai[0] = 48;
		}
		else if ((i == 2) || (i == 3))
		{
			ai = new int[29];
			ai[6] = 10;
			ai[0] = 0;
			ai[1] = 1;
			ai[2] = 2;
			ai[3] = 3;
			ai[4] = 4;
			ai[5] = 5;
			ai[7] = 11;
			ai[8] = 12;
			ai[9] = 13;
			ai[10] = 14;
			ai[11] = 15;
			ai[12] = 60;
			ai[13] = 61;
			ai[14] = 70;
			ai[15] = 71;
			ai[16] = 92;
			ai[17] = 93;
			ai[18] = 102;
			ai[19] = 103;
			ai[20] = 112;
			ai[21] = 113;
			ai[22] = 98;
			ai[23] = 107;
			ai[24] = 108;
			ai[25] = 109;
			ai[26] = 117;
			ai[27] = 118;
			ai[28] = 119;
		}
		else if ((i == 4) || (i == 5))
		{
			ai = new int[11];
			ai[0] = 33;
			ai[1] = 34;
			ai[2] = 35;
			ai[3] = 54;
			ai[4] = 55;
			ai[5] = 56;
			ai[6] = 62;
			ai[7] = 63;
			ai[8] = 64;
			ai[9] = 70;
			ai[10] = 71;
		}
		else if ((i >= 6) && (i <= 13))
		{
			ai = new int[12];
			ai[0] = 0;
			ai[1] = 1;
			ai[2] = 2;
			ai[3] = 20;
			ai[4] = 21;
			ai[5] = 22;
			ai[6] = 40;
			ai[7] = 41;
			ai[8] = 42;
			ai[9] = 60;
			ai[10] = 61;
			ai[11] = 62;
		}

		// Unlisted map ids get a single 0 entry, so callers never receive null.
		if (ai == null)
		{
			ai = new int[1];
		}

		return ai;
	}

	// tile types accepted on the current map
	private static int[] getAllowedTypesB()
	{
		int i = GameScreen.gameEngine.layers[2].mapId;
		int[] ai = (int[])null;

		if (i == 0)
		{
			ai = new int[7];
			ai[0] = 0;
			ai[1] = 67;
			ai[2] = 68;
			ai[3] = 76;
			ai[4] = 77;
			ai[5] = 78;
			ai[6] = 88;
		}
		else if (i == 1)
		{
			ai = new int[1];
		}

		if (ai == null)
		{
			ai = new int[1];
		}

		return ai;
	}

	private static void clearScreen2(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.setClip(0, 0, 240, 320);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
	}

	private void handleMenuKey(int i)
	{
		keyCode = normalizeDirection(i);

		switch (GameState.menuState)
		{
		case 380:
			switch (keyCode)
			{
			case -7:
				setSceneId(32);

				break;
			}

			break;
		case 381:

			switch (keyCode)
			{
			case -7:
				setSceneId(32);

				break;
			}

			break;
		}
	}

	private void handleExitKey(int i)
	{
		keyCode = normalizeDirection(i);

		// Accepts -5 or 53 (Canvas.KEY_NUM5). The four task flags are cleared only when all of
		// them are 1.
		if (keyCode == -5 || keyCode == 53)
		{
			if (GameScreen.gameEngine.taskFlags[0] == 1 && GameScreen.gameEngine.taskFlags[1] == 1 && GameScreen.gameEngine.taskFlags[2] == 1 && GameScreen.gameEngine.taskFlags[3] == 1)
			{
				GameScreen.gameEngine.taskFlags[0] = 0;
				GameScreen.gameEngine.taskFlags[1] = 0;
				GameScreen.gameEngine.taskFlags[2] = 0;
				GameScreen.gameEngine.taskFlags[3] = 0;
			}

			exitCode = 3;
			onKeyDownC(-5);
		}
	}

	private static int unsignedByte(byte byte0)
	{
		// Reads a byte as 0-255: (byte)-1 gives 255.
		return byte0 & 0xff;
	}

	private static void drawBackground(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(15244571);
		graphics.drawRect(1, 1, 237, 317);
		graphics.drawImage(GameState.jiaoImage, 0, 0, 0);
		drawMirrored(graphics, GameState.jiaoImage, 240, 0, 24);
		drawRotated270(graphics, GameState.jiaoImage, 0, 320, 36);
		drawRotated180(graphics, GameState.jiaoImage, 240, 320, 40);
	}

	public static byte[] helloData;
	public int exitCode;
	public boolean finished;
	public static int cooldowns[] = new int[4];
	public int cursorY;
	public int keyCode;
	public int focusY;
	public static Graphics mapGraphics;
	public static Image backgroundImage;
	public static int category;
	public static Image frameImage;
	public static Image cursorImage;
	public static int cellSize;
	public static Image boxIndexImage;
	public static Graphics bufferGraphics;
	public static Image frameImageA;
	public static Image iconImage;
	public static Image barImage;
	public static Image buttonImage;
	public static Image buttonImage2;
	public static Image armFrames[];
	public static byte dataA[];
	public static ResourceArchive context;
	public static int itemKind;
	public static int itemOffset;
	public static int cursorPos;
	public static byte bagItems[];
	public static int panelWidth;
	public static int panelHeight;
	public static int frameCount2;
	public static int endingFlag;
	public static Sprite player;
	public static byte dataE[];
	public static int counterA;
	public static int colIndex;
	public static int altIndex;
	public static byte bufferD[];
	public static int altSize;
	public static int colSize;
	public int cooldown;
	public static int menuState;
	public static byte bufferE[];
	public static int helpVisible;
	public static String message = "";
	public static Image jiaoImage;
	public Image imageRow[];
	public byte byteA[];
	public byte byteB[];
	public byte animStep;
	public byte activeSlot;
	public static byte boxLevels[];
	public static Image cornerImage;
	public static Image borderImage;
	public static byte ctrlFlag;
	public static int frameTick;
	public static int screenState2;
	public static byte allItems[];
}
