/*
 * Runs a socketing screen: the player picks an item of type 8 to 16 from BattleScene.bagItems,
 * then picks equipment of type 1 to 7 to receive it, confirms if any effects will be overwritten
 * or cleared, watches a slide-and-shine animation, and then sees the result. The static mode field
 * drives everything. handleInput reads the last key for the current mode and changes mode and
 * panel targets. update eases every panel and cursor toward its target and advances the animation.
 * paint draws whichever panels are currently on screen. enter should run before paint, because it
 * loads the sprite sheets and animation that paintSlot and paintAnimation draw, and reset drops
 * them again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so there is one socketing session at a time, and its fields survive from
 * one enter call to the next.
 */
public class SocketScreen {
	/**
	 * Screen and map id passed back to SceneTransition.startTransition when the player leaves,
	 * either from mode 0 or from the end menu.
	 */
	private static int returnScreen;
	private static int returnMapId;
	
	/**
	 * Current step: 0 picks the item to socket, 1 picks the receiving equipment, 2 confirms
	 * overwriting shared effects, 3 confirms clearing effects of the same group, 6 plays the
	 * animation, 4 shows the result, and 5 is the continue-or-end menu. Outside the input
	 * handlers, only reset sets it back to 0, and enter leaves it as it was.
	 */
	private static int mode;
	// Panel positions: off to the right, on screen, off to the left
	private static int[] slideOffsets = {ScreenMetrics.screenWidth, 0, -ScreenMetrics.screenWidth};
	/**
	 * Each Offset is a panel's current x shift, and each Target is where easeOffsets moves it. The
	 * panels are: panel for the item-to-socket list, item for the target list, effect for the
	 * overwrite confirmation, socket for the clearing confirmation, side for the result preview
	 * and end for the final menu. A panel is painted only while its offset lies strictly between
	 * slideOffsets[2] and slideOffsets[0]. Those values are read once from
	 * ScreenMetrics.screenWidth when the class is initialized.
	 */
	private static int panelTarget;
	private static int panelOffset;
	private static int itemTarget;
	private static int itemOffset;
	private static int effectTarget;
	private static int effectOffset;
	private static int socketTarget;
	private static int socketOffset;
	private static int sideTarget;
	private static int sideOffset;
	private static int endTarget;
	private static int endOffset;
	
	/**
	 * Cursor state for the two item lists. The index is the bag slot, and CursorY eases toward
	 * index*12 to move the highlight box. CursorOffset eases toward CursorTarget, the y of row 0,
	 * which scrolls the list so the chosen row stays between y 110 and 158.
	 */
	private static int selectedIndex;
	private static int selectedCursorY;
	private static int selectedCursorTarget;
	private static int selectedCursorOffset;
	private static int targetIndex;
	private static int targetCursorY;
	private static int targetCursorTarget;
	private static int targetCursorOffset;
	/**
	 * Row 0 or 1 of the end menu; subCursorY eases toward subIndex*12.
	 */
	private static int subIndex;
	private static int subCursorY;
	
	/**
	 * x of the item being socketed and x of the receiving item during mode 6. Both ease toward the
	 * screen centre, the first from the left and the second from the right.
	 */
	private static int slideX;
	private static int slideTargetX;
	
	/**
	 * Shine effect played once both items meet. It is kept across visits until reset clears it.
	 */
	public static Animation animation;
	/**
	 * Set when the shine starts, because currentAnim reads -1 both before the start and after the
	 * end. Without this flag, updateAnimation could not tell those two moments apart.
	 */
	private static boolean animationStarted;
	
	/**
	 * Row 0 (confirm) or row 1 (go back) of the two confirmation panels, with eased highlight rows
	 * like the other cursors.
	 */
	private static int adjustIndex;
	private static int adjustCursorY;
	private static int coverIndex;
	private static int coverCursorY;
	
	/**
	 * Records where to return, and parks every panel off to the right except the item-to-socket
	 * list, which starts on screen. It also loads any image or animation not already held, calling
	 * SceneTransition.advanceProgress between groups of loads. mode, the indices and the eased
	 * cursor rows are not touched, so they carry over from the previous visit unless reset ran.
	 */
	public static void enter(int fromScreen, int fromMap) {
		returnScreen = fromScreen;
		returnMapId = fromMap;
		
		// Setting offset and target to the same value places each panel instantly, with no entry
		// slide.
		itemTarget = slideOffsets[0];
		itemOffset = slideOffsets[0];
		effectTarget = slideOffsets[0];
		effectOffset = slideOffsets[0];
		socketTarget = slideOffsets[0];
		socketOffset = slideOffsets[0];
		sideTarget = slideOffsets[0];
		sideOffset = slideOffsets[0];
		endTarget = slideOffsets[0];
		endOffset = slideOffsets[0];
		panelTarget = slideOffsets[1];
		panelOffset = slideOffsets[1];
		
		// Each image loads only while its field is null, so images kept from an earlier visit are
		// reused; reset nulls them.
		if (MainCanvas.statusWeaponImage == null) {
			MainCanvas.statusWeaponImage = ImageLoader.loadImage("/status_Weapon.png");
		}
		SceneTransition.advanceProgress();
		
		if (MainCanvas.statusArmorImage == null) {
			MainCanvas.statusArmorImage = ImageLoader.loadImage("/status_Armor.png");
		}
		SceneTransition.advanceProgress();
		
		if (MainCanvas.statusExtraImage == null) {
			MainCanvas.statusExtraImage = ImageLoader.loadImage("/status_Extra.png");
		}
		if (animation == null) {
			animation = new Animation("/shining.ani");
		}
		SceneTransition.advanceProgress();
		
		if (MainCanvas.statusBootImage == null) {
			MainCanvas.statusBootImage = ImageLoader.loadImage("/status_Boot.png");
		}
		
		if (MainCanvas.stoneImage == null) {
			MainCanvas.stoneImage = ImageLoader.loadImage("/stone.png");
		}
		
		if (MainCanvas.wordImage == null) {
			MainCanvas.wordImage = ImageLoader.loadImage("/word.png");
		}
		SceneTransition.advanceProgress();
		
		// 110 is the y of the first list row (title at 96, plus 12, plus 2 below the rule), so row
		// 0 starts at the top of the visible window.
		selectedCursorTarget = 110;
		selectedCursorOffset = 110;
		targetCursorTarget = 110;
		targetCursorOffset = 110;
	}
	
	/**
	 * Returns to mode 0 and drops the shared MainCanvas images and the shine animation; the next
	 * enter reloads whatever is null.
	 */
	public static void reset() {
		mode = 0;
		
		MainCanvas.statusWeaponImage = null;
		MainCanvas.statusArmorImage = null;
		MainCanvas.statusExtraImage = null;
		MainCanvas.statusBootImage = null;
		MainCanvas.stoneImage = null;
		MainCanvas.wordImage = null;
		
		animation = null;
	}
	
	/**
	 * Clears the screen to colour 0 of the current scheme, then draws the title, the soft key
	 * label and every panel. Each panel method checks its own offset, so two panels can be visible
	 * together mid-slide. paintAnimation runs last, so the sliding items and the shine sit on top.
	 */
	public static void paint(Graphics g) {
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][0]);
		g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		
		paintTitle(g);
		MainCanvas.drawSoftKeyRight(g);
		paintSelectedItemPanel(g);
		paintTargetItemPanel(g);
		paintSocketCoverPanel(g);
		paintSocketAdjustPanel(g);
		paintPreview(g);
		paintEndMenu(g);
		paintAnimation(g);
	}
	
	/**
	 * Only in mode 6. It draws the receiving item at slideTargetX, then the item being socketed at
	 * slideX, so the latter covers the former where they overlap, and then the current shine
	 * frame.
	 */
	private static void paintAnimation(Graphics g) {
		if (mode == 6) {
			paintSlot(g, BattleScene.bagItems[targetIndex], slideTargetX, ScreenMetrics.screenHeight / 2);
			paintSlot(g, BattleScene.bagItems[selectedIndex], slideX, ScreenMetrics.screenHeight / 2);
			animation.draw(g, null);
		}
	}
	
	/**
	 * Draws one item's icon centred on x,y by clipping to one cell and shifting a sprite sheet so
	 * the wanted cell falls inside the clip. Weapons (types 1 to 3) step 80 pixels down per type
	 * and 16 per tier. Armor (4, 5) and boots (6, 7) step 110 across per type and 22 per tier.
	 * Types 8 to 11 and 12 to 16 step across per type only. Example: type 2, tier 3 draws the
	 * weapon sheet at y - 8 - 80 - 32, which shows the 16-pixel row starting 112 pixels into the
	 * sheet. Type 0 and types above 16 draw nothing.
	 */
	private static void paintSlot(Graphics g, Equipment slot, int x, int y) {
		switch (slot.type) {
		case 1:
		case 2:
		case 3:
			g.setClip(x - 24, y - 8, 48, 16);
			g.drawImage(MainCanvas.statusWeaponImage, x - 24, y - 8 - (slot.type - 1) * 80 - (slot.tier - 1) * 16, 0);
			break;
		case 4:
		case 5:
			g.setClip(x - 11, y - 15, 22, 31);
			// Example: type 5, tier 2 shifts the armor sheet 110 + 22 = 132 pixels left, showing
			// the 22-pixel cell that starts 132 pixels in.
			g.drawImage(MainCanvas.statusArmorImage, x - 11 - (slot.type - 4) * 110 - (slot.tier - 1) * 22, y - 15, 0);
			break;
		case 6:
		case 7:
			g.setClip(x - 11, y - 13, 22, 27);
			g.drawImage(MainCanvas.statusBootImage, x - 11 - (slot.type - 6) * 110 - (slot.tier - 1) * 22, y - 13, 0);
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			g.setClip(x - 6, y - 6, 13, 13);
			// Example: type 10 shifts the sheet 26 pixels left, showing the third 13-pixel frame.
			g.drawImage(MainCanvas.stoneImage, x - 6 - (slot.type - 8) * 13, y - 6, 0);
			break;
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			g.setClip(x - 3, y - 5, 6, 11);
			g.drawImage(MainCanvas.wordImage, x - 3 - (slot.type - 12) * 6, y - 5, 0);
			break;
		}
	}
	
	/**
	 * Draws the bag list for choosing the item to socket, shifted by panelOffset, with the
	 * selected slot's card to its right. Rows are 12 pixels apart, starting at
	 * selectedCursorOffset. Empty slots (type 0) leave a gap in the list, but the cursor can still
	 * land on them.
	 */
	private static void paintSelectedItemPanel(Graphics g) {
		if (panelOffset > slideOffsets[2] && panelOffset < slideOffsets[0]) {
			int itemPanelX = panelOffset + 32;
			
			MainCanvas.drawWindow(g, itemPanelX + 10 + 32, 138, 64, 84, true);
			
			int itemY = 96;
			
			// Title at y 96; the rule follows at 108, and the list area starts at 110.
			MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.item_Title"), 2, 0, itemPanelX + 30, itemY, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, MainCanvas.colorPalette[MainCanvas.colorScheme][1], false, 0);
			itemY += 12;
			
			g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
			g.drawLine(itemPanelX + 11, itemY, itemPanelX + 72, itemY);
			itemY += 2;
			
			// The box y is the list top plus the eased cursor row, so the highlight both glides
			// between rows and scrolls with the list.
			MainCanvas.drawBoxClipped(g, itemPanelX + 11, selectedCursorOffset + selectedCursorY, 62, 13, itemPanelX + 10, itemY - 1, 64, 61);
			for (int i = 0; i < BattleScene.bagItems.length; i++) {
				if (BattleScene.bagItems[i].type != 0) {
					// Only rows with y from 110 to 158 (itemY + 60 - 12) are drawn, so the whole
					// 12-pixel row fits the 60-pixel window and at most five rows show.
					if (selectedCursorOffset + 12 * i >= itemY && selectedCursorOffset + 12 * i <= itemY + 60 - 12) {
						int textIndent = itemPanelX + 24;
						
						// An item with an extra slot shows its extraName in orange at the left,
						// and its name moves 12 pixels further right.
						if (BattleScene.bagItems[i].extraSlot > 0) {
							textIndent = itemPanelX + 36;
							
							MainCanvas.drawBitmapText(g, BattleScene.bagItems[i].extraName, 2, 0, itemPanelX + 12, selectedCursorOffset + 12 * i, 1, itemPanelX + 12, 88, 63 - 4, 81 - 4, 0xf27109, false, 0);
						}
						MainCanvas.drawBitmapText(g, BattleScene.bagItems[i].name, 3, 0, textIndent, selectedCursorOffset + 12 * i, 1, itemPanelX + 12, 88, 63 - 4, 81 - 4, 0xffffff, false, 0);
					}
				}
			}
			// Skip past the 60-pixel list window to draw the lower rule.
			itemY += 60;
			
			g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
			g.drawLine(itemPanelX + 11, itemY, itemPanelX + 72, itemY);
			itemY += 2;
			
			// The footer shows a fixed 32 and the 1-based selected position, with a short diagonal
			// line drawn between them.
			MainCanvas.drawNumber(g, itemPanelX + 25, itemY, 32, 0, 0);
			
			g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			g.drawLine(itemPanelX + 24, itemY + 4, itemPanelX + 28, itemY);
			
			MainCanvas.drawNumber(g, itemPanelX + 9, itemY, selectedIndex + 1, 0, 0);
			
			// The card always shows bagItems[selectedIndex], even when the cursor is on an empty
			// slot.
			MainCanvas.drawEquipmentCard(g, BattleScene.bagItems[selectedIndex], itemPanelX + 86, 56);
		}
	}
	
	/**
	 * Same layout as paintSelectedItemPanel, but driven by itemOffset, targetIndex and the target
	 * cursor fields, so the two lists scroll independently.
	 */
	private static void paintTargetItemPanel(Graphics g) {
		if (itemOffset > slideOffsets[2] && itemOffset < slideOffsets[0]) {
			int itemPanelX = itemOffset + 32;
			
			MainCanvas.drawWindow(g, itemPanelX + 10 + 32, 138, 64, 84, true);
			
			int itemY = 96;
			
			MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.item_Title"), 2, 0, itemPanelX + 30, itemY, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, MainCanvas.colorPalette[MainCanvas.colorScheme][1], false, 0);
			itemY += 12;
			
			g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
			g.drawLine(itemPanelX + 11, itemY, itemPanelX + 72, itemY);
			itemY += 2;
			
			MainCanvas.drawBoxClipped(g, itemPanelX + 11, targetCursorOffset + targetCursorY, 62, 13, itemPanelX + 10, itemY - 1, 64, 61);
			for (int i = 0; i < BattleScene.bagItems.length; i++) {
				if (BattleScene.bagItems[i].type != 0) {
					if (targetCursorOffset + 12 * i >= itemY && targetCursorOffset + 12 * i <= itemY + 60 - 12) {
						int textIndent = itemPanelX + 24;
						
						if (BattleScene.bagItems[i].extraSlot > 0) {
							textIndent = itemPanelX + 36;
							
							MainCanvas.drawBitmapText(g, BattleScene.bagItems[i].extraName, 2, 0, itemPanelX + 12, targetCursorOffset + 12 * i, 1, itemPanelX + 12, 88, 63 - 4, 81 - 4, 0xf27109, false, 0);
						}
						MainCanvas.drawBitmapText(g, BattleScene.bagItems[i].name, 3, 0, textIndent, targetCursorOffset + 12 * i, 1, itemPanelX + 12, 88, 63 - 4, 81 - 4, 0xffffff, false, 0);
					}
				}
			}
			itemY += 60;
			
			g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
			g.drawLine(itemPanelX + 11, itemY, itemPanelX + 72, itemY);
			itemY += 2;
			
			MainCanvas.drawNumber(g, itemPanelX + 25, itemY, 32, 0, 0);
			
			g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			g.drawLine(itemPanelX + 24, itemY + 4, itemPanelX + 28, itemY);
			
			MainCanvas.drawNumber(g, itemPanelX + 9, itemY, targetIndex + 1, 0, 0);
			
			MainCanvas.drawEquipmentCard(g, BattleScene.bagItems[targetIndex], itemPanelX + 86, 56);
		}
	}
	
	/**
	 * Mode 3 confirmation, slid by socketOffset. The upper window lists the receiver's effects in
	 * the socketed item's group: 9 to 13 when its type is 12 or more, 5 to 8 otherwise. It skips
	 * the extraSlot stat, since handleAdjustMenu never clears that one. The lower window lists
	 * every non-zero effect 5 to 13 of the item being socketed, and a two-row menu sits below.
	 */
	private static void paintSocketAdjustPanel(Graphics g) {
		if (socketOffset > slideOffsets[2] && socketOffset < slideOffsets[0]) {
			int socketIndentY = 56;
			
			MainCanvas.drawWindow(g, socketOffset + ScreenMetrics.screenWidth / 2, socketIndentY + ScreenMetrics.cachedFontHeight, 80, ScreenMetrics.cachedFontHeight * 2, true);
			
			if (BattleScene.bagItems[selectedIndex].type >= 12) {
				MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.adjust_2"), 4, 17, socketOffset + ScreenMetrics.screenWidth / 2, socketIndentY, 1, 0xffffff, false, 0);
				for (int i = 9; i < 14; i++) {
					if (BattleScene.bagItems[targetIndex].stats[i] != 0) {
						if (BattleScene.bagItems[targetIndex].extraSlot != i) {
							// Each label is two characters of item_Eff: stat i uses characters
							// 2*(i-5) and 2*(i-5)+1. So stat 9 takes characters 8 and 9, and the
							// text needs at least 18 characters to cover stat 13.
							MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.item_Eff").substring(2 * (i - 5), 2 * (i - 5) + 2), 2, 0, socketOffset + ScreenMetrics.screenWidth / 2 - 38, socketIndentY + ScreenMetrics.cachedFontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
							MainCanvas.drawNumber(g, socketOffset + ScreenMetrics.screenWidth / 2 - 40 + 64, socketIndentY + ScreenMetrics.cachedFontHeight + 4, BattleScene.bagItems[targetIndex].stats[i], 2, 1);
						}
					}
				}
			} else {
				MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.adjust_1"), 4, 17, socketOffset + ScreenMetrics.screenWidth / 2, socketIndentY, 1, 0xffffff, false, 0);
				for (int i = 5; i < 9; i++) {
					if (BattleScene.bagItems[targetIndex].stats[i] != 0) {
						if (BattleScene.bagItems[targetIndex].extraSlot != i) {
							MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.item_Eff").substring(2 * (i - 5), 2 * (i - 5) + 2), 2, 0, socketOffset + ScreenMetrics.screenWidth / 2 - 38, socketIndentY + ScreenMetrics.cachedFontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
							MainCanvas.drawNumber(g, socketOffset + ScreenMetrics.screenWidth / 2 - 40 + 64, socketIndentY + ScreenMetrics.cachedFontHeight + 4, BattleScene.bagItems[targetIndex].stats[i], 2, 1);
						}
					}
				}
			}
			
			MainCanvas.drawWindow(g, socketOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight, 80, ScreenMetrics.cachedFontHeight * 2, true);
			
			MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.adjust_3"), 4, 17, socketOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 + 2, 1, 0xffffff, false, 0);
			
			for (int i = 5; i < 14; i++) {
				if (BattleScene.bagItems[selectedIndex].stats[i] != 0) {
					MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.item_Eff").substring(2 * (i - 5), 2 * (i - 5) + 2), 2, 0, socketOffset + ScreenMetrics.screenWidth / 2 - 38, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
					MainCanvas.drawNumber(g, socketOffset + ScreenMetrics.screenWidth / 2 - 40 + 64, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight + 6, BattleScene.bagItems[selectedIndex].stats[i], 2, 1);
				}
			}
			
			MainCanvas.drawWindow(g, socketOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight * 4 - 4, ScreenMetrics.cachedCharWidth * 4 + 2, ScreenMetrics.cachedFontHeight * 2, true);
			
			// Box y starts at the first menu row and adds adjustCursorY, which eases toward 0 or
			// 12 as adjustIndex changes.
			MainCanvas.drawBox(g, socketOffset + ScreenMetrics.screenWidth / 2 - ScreenMetrics.cachedCharWidth * 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight * 3 + 1 + adjustCursorY - 4, ScreenMetrics.cachedCharWidth * 4, ScreenMetrics.cachedFontHeight + 1);
			
			MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.adjust_4"), 4, 17, socketOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight * 3 - 4, 1, 0xffffff, false, 0);
			MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.adjust_5"), 4, 17, socketOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight * 4 + 1 - 4, 1, 0xffffff, false, 0);
		}
	}
	
	/**
	 * Mode 2 confirmation, slid by effectOffset. It has the same upper and lower windows as the
	 * adjust panel, but uses cover_3 and cover_4 text, slightly different number offsets, and
	 * coverCursorY for the highlight.
	 */
	private static void paintSocketCoverPanel(Graphics g) {
		if (effectOffset > slideOffsets[2] && effectOffset < slideOffsets[0]) {
			int socketIndentY = 56;
			
			MainCanvas.drawWindow(g, effectOffset + ScreenMetrics.screenWidth / 2, socketIndentY + ScreenMetrics.cachedFontHeight, 80, ScreenMetrics.cachedFontHeight * 2, true);
			
			if (BattleScene.bagItems[selectedIndex].type >= 12) {
				MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.adjust_2"), 4, 17, effectOffset + ScreenMetrics.screenWidth / 2, socketIndentY, 1, 0xffffff, false, 0);
				for (int i = 9; i < 14; i++) {
					if (BattleScene.bagItems[targetIndex].stats[i] != 0) {
						if (BattleScene.bagItems[targetIndex].extraSlot != i) {
							MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.item_Eff").substring(2 * (i - 5), 2 * (i - 5) + 2), 2, 0, effectOffset + ScreenMetrics.screenWidth / 2 - 38, socketIndentY + ScreenMetrics.cachedFontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
							MainCanvas.drawNumber(g, effectOffset + ScreenMetrics.screenWidth / 2 - 40 + 64, socketIndentY + ScreenMetrics.cachedFontHeight + 2, BattleScene.bagItems[targetIndex].stats[i], 2, 1);
						}
					}
				}
			} else {
				MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.adjust_1"), 4, 17, effectOffset + ScreenMetrics.screenWidth / 2, socketIndentY, 1, 0xffffff, false, 0);
				for (int i = 5; i < 9; i++) {
					if (BattleScene.bagItems[targetIndex].stats[i] != 0) {
						if (BattleScene.bagItems[targetIndex].extraSlot != i) {
							MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.item_Eff").substring(2 * (i - 5), 2 * (i - 5) + 2), 2, 0, effectOffset + ScreenMetrics.screenWidth / 2 - 38, socketIndentY + ScreenMetrics.cachedFontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
							MainCanvas.drawNumber(g, effectOffset + ScreenMetrics.screenWidth / 2 - 40 + 64, socketIndentY + ScreenMetrics.cachedFontHeight + 2, BattleScene.bagItems[targetIndex].stats[i], 2, 1);
						}
					}
				}
			}
			
			MainCanvas.drawWindow(g, effectOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight, 80, ScreenMetrics.cachedFontHeight * 2, true);
			
			MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.cover_3"), 4, 17, effectOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 1, 0xffffff, false, 0);
			
			for (int i = 5; i < 14; i++) {
				if (BattleScene.bagItems[selectedIndex].stats[i] != 0) {
					MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.item_Eff").substring(2 * (i - 5), 2 * (i - 5) + 2), 2, 0, effectOffset + ScreenMetrics.screenWidth / 2 - 38, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
					MainCanvas.drawNumber(g, effectOffset + ScreenMetrics.screenWidth / 2 - 40 + 64, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight + 4, BattleScene.bagItems[selectedIndex].stats[i], 2, 1);
				}
			}
			
			MainCanvas.drawWindow(g, effectOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight * 4 - 4, ScreenMetrics.cachedCharWidth * 4 + 2, ScreenMetrics.cachedFontHeight * 2, true);
			
			MainCanvas.drawBox(g, effectOffset + ScreenMetrics.screenWidth / 2 - ScreenMetrics.cachedCharWidth * 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight * 3 + 1 + coverCursorY - 4, ScreenMetrics.cachedCharWidth * 4, ScreenMetrics.cachedFontHeight + 1);
			
			MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.cover_4"), 4, 17, effectOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight * 3 - 4, 1, 0xffffff, false, 0);
			MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.adjust_5"), 4, 17, effectOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight * 4 + 1 - 4, 1, 0xffffff, false, 0);
		}
	}
	
	/**
	 * Mode 4 result: only the receiving item's card, slid by sideOffset, shown after
	 * updateAnimation has copied the effects onto it.
	 */
	private static void paintPreview(Graphics g) {
		if (sideOffset > slideOffsets[2] && sideOffset < slideOffsets[0]) {
			int itemPanelX = sideOffset + 32;

			MainCanvas.drawEquipmentCard(g, BattleScene.bagItems[targetIndex], itemPanelX + 46, 56);
		}
	}
	
	/**
	 * Two-row menu for socketing again or leaving. The box follows subCursorY, which moves one row
	 * per 12 pixels.
	 */
	private static void paintEndMenu(Graphics g) {
		if (endOffset > slideOffsets[2] && endOffset < slideOffsets[0]) {
			MainCanvas.drawWindow(g, endOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, ScreenMetrics.cachedCharWidth * 4 + 2, ScreenMetrics.cachedFontHeight * 2, true);
			
			MainCanvas.drawBox(g, endOffset + ScreenMetrics.screenWidth / 2 - ScreenMetrics.cachedCharWidth * 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight + subCursorY, ScreenMetrics.cachedCharWidth * 4, ScreenMetrics.cachedFontHeight + 1);
			
			MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.continue"), 4, 17, endOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight, 1, 0xffffff, false, 0);
			MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.end"), 4, 17, endOffset + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 1, 0xffffff, false, 0);
		}
	}
	
	/**
	 * Picks the title as socketRes.title_<mode>. In mode 3 the key gains _1 when the item being
	 * socketed is type 8 to 11 and _2 otherwise, matching the effect group the adjust panel shows.
	 * Mode 4 draws its title in green.
	 */
	private static void paintTitle(Graphics g) {
		int textColor = 0xffffff;
		int titleY = 16;
		
		MainCanvas.drawWindow(g, ScreenMetrics.screenWidth / 2, titleY + 8, 144, 14, true);
		switch (mode) {
		case 3:
			switch (BattleScene.bagItems[selectedIndex].type) {
			case 8:
			case 9:
			case 10:
			case 11:
				MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.title_" + mode + "_" + 1), 20, 17, ScreenMetrics.screenWidth / 2, titleY + 1, 1, textColor, false, 0);
				break;
			default:
				MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.title_" + mode + "_" + 2), 20, 17, ScreenMetrics.screenWidth / 2, titleY + 1, 1, textColor, false, 0);
				break;
			}
			break;
		case 4:
			textColor = 0x00ff00;
			MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.title_" + mode), 20, 17, ScreenMetrics.screenWidth / 2, titleY + 1, 1, textColor, false, 0);
			break;
		default:
			MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("socketRes.title_" + mode), 20, 17, ScreenMetrics.screenWidth / 2, titleY + 1, 1, textColor, false, 0);
			break;
		}
	}
	
	/**
	 * Per-frame step. It eases all panels and cursors first, then keeps the active list scrolled
	 * to its cursor in modes 0 and 1, or advances the animation in mode 6; other modes only ease.
	 */
	public static void update() {
		easeOffsets();
		
		switch (mode) {
		case 0:
			scrollSelectedCursor();
			break;
		case 1:
			scrollTargetCursor();
			break;
		case 6:
			updateAnimation();
			break;
		}
	}
	
	/**
	 * Easing never overshoots, so slideX stays left of centre and slideTargetX stays right of it
	 * until each arrives; they are equal only when both sit at the centre. At that point the shine
	 * starts once. The next time currentAnim reads -1 after the start, the shine is over, and the
	 * step moves to mode 4, brings in the preview and performs the transfer.
	 */
	private static void updateAnimation() {
		animation.update();
		
		if (slideX == slideTargetX) {
			if (animation.currentAnim == -1 && !animationStarted) {
				animation.play(0, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
				animationStarted = true;
			}
			if (animation.currentAnim == -1 && animationStarted) {
				animationStarted = false;
				mode = 4;
				sideTarget = slideOffsets[1];
				
				// Transfer the socketed item's effects onto the target and consume it
				for (int i = 0; i < 14; i++) {
					// Only positive stats transfer, and each one overwrites the receiver's value
					// at that index. A zero or negative stat on the socketed item leaves the
					// receiver's value alone.
					if (BattleScene.bagItems[selectedIndex].stats[i] > 0) {
						BattleScene.bagItems[targetIndex].stats[i] = BattleScene.bagItems[selectedIndex].stats[i];
					}
				}
				BattleScene.bagItems[selectedIndex] = new Equipment();
			}
		}
	}
	
	/**
	 * Keeps the selected row visible by moving the list top 12 pixels per frame until the row's y
	 * (target + 12*index) lies in 110..158. Example: index 7 with the top at 110 puts the row at
	 * 194, so the target drops to 98, 86, then 74 over three frames, where the row sits at 158.
	 * Wrapping from the last slot to 0 scrolls back up the same way.
	 */
	private static void scrollSelectedCursor() {
		if (selectedCursorTarget + 12 * selectedIndex < 110) {
			selectedCursorTarget += 12;
		}
		if (selectedCursorTarget + 12 * selectedIndex > 158) {
			selectedCursorTarget -= 12;
		}
	}
	
	/**
	 * Same rule applied to the target list.
	 */
	private static void scrollTargetCursor() {
		if (targetCursorTarget + 12 * targetIndex < 110) {
			targetCursorTarget += 12;
		}
		if (targetCursorTarget + 12 * targetIndex > 158) {
			targetCursorTarget -= 12;
		}
	}
	
	/**
	 * Moves each value half of its remaining distance per frame, at least 1, so it lands exactly
	 * on its target without overshooting. Only one branch of each pair can act per call. Example:
	 * 240 easing toward 0 passes 120, 60, 30, 15, 8, 4, 2, 1 and reaches 0.
	 */
	private static void easeOffsets() {
		if (panelOffset < panelTarget) {
			int step = (panelTarget - panelOffset) / 2;
			if (step < 1) {
				step = 1;
			}
			panelOffset += step;
		}
		if (panelOffset > panelTarget) {
			int step = (panelOffset - panelTarget) / 2;
			if (step < 1) {
				step = 1;
			}
			panelOffset -= step;
		}
		if (itemOffset < itemTarget) {
			int step = (itemTarget - itemOffset) / 2;
			if (step < 1) {
				step = 1;
			}
			itemOffset += step;
		}
		if (itemOffset > itemTarget) {
			int step = (itemOffset - itemTarget) / 2;
			if (step < 1) {
				step = 1;
			}
			itemOffset -= step;
		}
		if (effectOffset < effectTarget) {
			int step = (effectTarget - effectOffset) / 2;
			if (step < 1) {
				step = 1;
			}
			effectOffset += step;
		}
		if (effectOffset > effectTarget) {
			int step = (effectOffset - effectTarget) / 2;
			if (step < 1) {
				step = 1;
			}
			effectOffset -= step;
		}
		if (socketOffset < socketTarget) {
			int step = (socketTarget - socketOffset) / 2;
			if (step < 1) {
				step = 1;
			}
			socketOffset += step;
		}
		if (socketOffset > socketTarget) {
			int step = (socketOffset - socketTarget) / 2;
			if (step < 1) {
				step = 1;
			}
			socketOffset -= step;
		}
		if (sideOffset < sideTarget) {
			int step = (sideTarget - sideOffset) / 2;
			if (step < 1) {
				step = 1;
			}
			sideOffset += step;
		}
		if (sideOffset > sideTarget) {
			int step = (sideOffset - sideTarget) / 2;
			if (step < 1) {
				step = 1;
			}
			sideOffset -= step;
		}
		if (endOffset < endTarget) {
			int step = (endTarget - endOffset) / 2;
			if (step < 1) {
				step = 1;
			}
			endOffset += step;
		}
		if (endOffset > endTarget) {
			int step = (endOffset - endTarget) / 2;
			if (step < 1) {
				step = 1;
			}
			endOffset -= step;
		}
		
		if (selectedCursorY < selectedIndex * 12) {
			int step = (selectedIndex * 12 - selectedCursorY) / 2;
			if (step < 1) {
				step = 1;
			}
			selectedCursorY += step;
		}
		if (selectedCursorY > selectedIndex * 12) {
			int step = (selectedCursorY - selectedIndex * 12) / 2;
			if (step < 1) {
				step = 1;
			}
			selectedCursorY -= step;
		}
		if (targetCursorY < targetIndex * 12) {
			int step = (targetIndex * 12 - targetCursorY) / 2;
			if (step < 1) {
				step = 1;
			}
			targetCursorY += step;
		}
		if (targetCursorY > targetIndex * 12) {
			int step = (targetCursorY - targetIndex * 12) / 2;
			if (step < 1) {
				step = 1;
			}
			targetCursorY -= step;
		}
		
		if (selectedCursorOffset < selectedCursorTarget) {
			int step = (selectedCursorTarget - selectedCursorOffset) / 2;
			if (step < 1) {
				step = 1;
			}
			selectedCursorOffset += step;
		}
		if (selectedCursorOffset > selectedCursorTarget) {
			int step = (selectedCursorOffset - selectedCursorTarget) / 2;
			if (step < 1) {
				step = 1;
			}
			selectedCursorOffset -= step;
		}
		if (targetCursorOffset < targetCursorTarget) {
			int step = (targetCursorTarget - targetCursorOffset) / 2;
			if (step < 1) {
				step = 1;
			}
			targetCursorOffset += step;
		}
		if (targetCursorOffset > targetCursorTarget) {
			int step = (targetCursorOffset - targetCursorTarget) / 2;
			if (step < 1) {
				step = 1;
			}
			targetCursorOffset -= step;
		}
		if (subCursorY < subIndex * 12) {
			int step = (subIndex * 12 - subCursorY) / 2;
			if (step < 1) {
				step = 1;
			}
			subCursorY += step;
		}
		if (subCursorY > subIndex * 12) {
			int step = (subCursorY - subIndex * 12) / 2;
			if (step < 1) {
				step = 1;
			}
			subCursorY -= step;
		}
		
		// The sliding items ease by a sixth of the distance, for a slower approach. They ease in
		// every mode, so after mode 6 they rest at the centre until a confirmation resets them. On
		// a 240-wide screen, slideX at -16 moves 136/6 = 22 on the first frame, to 6.
		if (slideX < ScreenMetrics.screenWidth / 2) {
			int step = (ScreenMetrics.screenWidth / 2 - slideX) / 6;
			if (step < 1) {
				step = 1;
			}
			slideX += step;
		}
		if (slideX > ScreenMetrics.screenWidth / 2) {
			int step = (slideX - ScreenMetrics.screenWidth / 2) / 6;
			if (step < 1) {
				step = 1;
			}
			slideX -= step;
		}
		if (slideTargetX < ScreenMetrics.screenWidth / 2) {
			int step = (ScreenMetrics.screenWidth / 2 - slideTargetX) / 6;
			if (step < 1) {
				step = 1;
			}
			slideTargetX += step;
		}
		if (slideTargetX > ScreenMetrics.screenWidth / 2) {
			int step = (slideTargetX - ScreenMetrics.screenWidth / 2) / 6;
			if (step < 1) {
				step = 1;
			}
			slideTargetX -= step;
		}
		if (adjustCursorY < adjustIndex * 12) {
			int step = (adjustIndex * 12 - adjustCursorY) / 2;
			if (step < 1) {
				step = 1;
			}
			adjustCursorY += step;
		}
		if (adjustCursorY > adjustIndex * 12) {
			int step = (adjustCursorY - adjustIndex * 12) / 2;
			if (step < 1) {
				step = 1;
			}
			adjustCursorY -= step;
		}
		if (coverCursorY < coverIndex * 12) {
			int step = (coverIndex * 12 - coverCursorY) / 2;
			if (step < 1) {
				step = 1;
			}
			coverCursorY += step;
		}
		if (coverCursorY > coverIndex * 12) {
			int step = (coverCursorY - coverIndex * 12) / 2;
			if (step < 1) {
				step = 1;
			}
			coverCursorY -= step;
		}
	}
	
	/**
	 * Dispatches the last key to the handlers for the current mode. When a mode has two handlers,
	 * both run on the same call, even if the first changes mode. Mode 5 has no back key, and mode
	 * 6 accepts only FIRE, so once the animation starts this screen offers no way to undo the
	 * change.
	 */
	public static void handleInput() {
		switch (mode) {
		case 0:
			handleStoneSelect();
			handleLeave();
			break;
		case 1:
			handleTargetSelect();
			handleBack();
			break;
		case 2:
			handleBack();
			handleCoverMenu();
			break;
		case 3:
			handleBack();
			handleAdjustMenu();
			break;
		case 4:
			handleSlideOut();
			handleBack();
			break;
		case 5:
			handleEndMenu();
			break;
		case 6:
			handleSlide();
			break;
		}
	}
	
	/**
	 * Mode 2 menu with two rows that wrap. FIRE on row 1 returns to the target list. FIRE on row 0
	 * starts the animation, but first zeroes each receiver effect 5 to 13 where the socketed item
	 * has a positive value.
	 */
	private static void handleCoverMenu() {
		switch (MainCanvas.lastGameAction) {
		case Canvas.UP:
			coverIndex--;
			
			if (coverIndex < 0) {
				coverIndex = 1;
			}
			break;
		case Canvas.DOWN:
			coverIndex++;
			
			if (coverIndex > 1) {
				coverIndex = 0;
			}
			break;
		case Canvas.FIRE:
			switch (coverIndex) {
			case 0:
				mode = 6;
				effectTarget = slideOffsets[2];
				
				// The socketed item starts 16 pixels past the left edge and the receiver 16 pixels
				// past the right edge, so they slide in from opposite sides.
				slideTargetX = ScreenMetrics.screenWidth + 16;
				slideX = -16;
				animationStarted = false;
				
				// The loop starts at 5, so receiver stats 0 to 4 are not zeroed here, though
				// updateAnimation later overwrites any of them where the socketed item is
				// positive.
				for (int i = 5; i < 14; i++) {
					if (BattleScene.bagItems[selectedIndex].stats[i] > 0) {
						BattleScene.bagItems[targetIndex].stats[i] = 0;
					}
				}
				break;
			case 1:
				effectTarget = slideOffsets[0];
				itemTarget = slideOffsets[1];
				mode = 1;
				break;
			}
			break;
		}
	}
	
	/**
	 * Mode 3 menu with two rows that wrap. FIRE on row 1 returns to the target list. FIRE on row 0
	 * starts the animation after clearing the receiver's positive effects in the socketed item's
	 * group: 5 to 8 for types 8 to 11, 9 to 13 otherwise. The extraSlot stat is always kept.
	 */
	private static void handleAdjustMenu() {
		switch (MainCanvas.lastGameAction) {
		case Canvas.UP:
			adjustIndex--;
			
			if (adjustIndex < 0) {
				adjustIndex = 1;
			}
			break;
		case Canvas.DOWN:
			adjustIndex++;
			
			if (adjustIndex > 1) {
				adjustIndex = 0;
			}
			break;
		case Canvas.FIRE:
			switch (adjustIndex) {
			case 0:
				mode = 6;
				socketTarget = slideOffsets[2];
				
				slideTargetX = ScreenMetrics.screenWidth + 16;
				slideX = -16;
				animationStarted = false;
				
				switch (BattleScene.bagItems[selectedIndex].type) {
				case 8:
				case 9:
				case 10:
				case 11:
					for (int i = 5; i < 9; i++) {
						if (BattleScene.bagItems[targetIndex].stats[i] > 0) {
							if (BattleScene.bagItems[targetIndex].extraSlot != i) {
								BattleScene.bagItems[targetIndex].stats[i] = 0;
							}
						}
					}
					break;
				default:
					for (int i = 9; i < 14; i++) {
						if (BattleScene.bagItems[targetIndex].stats[i] > 0) {
							if (BattleScene.bagItems[targetIndex].extraSlot != i) {
								BattleScene.bagItems[targetIndex].stats[i] = 0;
							}
						}
					}
					break;
				}
				break;
			case 1:
				socketTarget = slideOffsets[0];
				itemTarget = slideOffsets[1];
				mode = 1;
				break;
			}
			break;
		}
	}
	
	/**
	 * FIRE during mode 6 snaps both items to the centre, so the next update starts the shine
	 * without waiting for the slide.
	 */
	private static void handleSlide() {
		switch (MainCanvas.lastGameAction) {
		case Canvas.FIRE:
			slideTargetX = ScreenMetrics.screenWidth / 2;
			slideX = slideTargetX;
			break;
		}
	}
	
	/**
	 * FIRE on the result preview slides it out to the left and brings in the end menu.
	 */
	private static void handleSlideOut() {
		switch (MainCanvas.lastGameAction) {
		case Canvas.FIRE:
			mode = 5;
			sideTarget = slideOffsets[2];
			endTarget = slideOffsets[1];
			break;
		}
	}
	
	/**
	 * Row 0 returns to mode 0 and the item-to-socket list, keeping the previous selectedIndex. Row
	 * 1 leaves through SceneTransition with the same arguments as handleLeave.
	 */
	private static void handleEndMenu() {
		switch (MainCanvas.lastGameAction) {
		case Canvas.UP:
			subIndex--;
			
			if (subIndex < 0) {
				subIndex = 1;
			}
			break;
		case Canvas.DOWN:
			subIndex++;
			
			if (subIndex > 1) {
				subIndex = 0;
			}
			break;
		case Canvas.FIRE:
			switch (subIndex) {
			case 0:
				mode = 0;
				endTarget = slideOffsets[0];
				panelTarget = slideOffsets[1];
				break;
			case 1:
				SceneTransition.startTransition(10, 0, returnScreen, returnMapId);
				break;
			}
			break;
		}
	}
	
	/**
	 * Reads the raw key code rather than the game action, so only the right soft key leaves from
	 * mode 0.
	 */
	private static void handleLeave() {
		switch (MainCanvas.lastKeyCode) {
		case -7: // right soft key
			SceneTransition.startTransition(10, 0, returnScreen, returnMapId);
			break;
		}
	}
	
	/**
	 * The right soft key steps back one panel. From the target list or the result preview it
	 * returns to the item-to-socket list; from either confirmation it returns to the target list.
	 * Backing out of modes 1 to 3 happens before any stat changes, but from mode 4 the transfer
	 * has already happened.
	 */
	private static void handleBack() {
		switch (MainCanvas.lastKeyCode) {
		case -7: // right soft key
			switch (mode) {
			case 1:
				mode = 0;
				itemTarget = slideOffsets[0];
				panelTarget = slideOffsets[1];
				break;
			case 2:
				effectTarget = slideOffsets[0];
				itemTarget = slideOffsets[1];
				mode = 1;
				break;
			case 3:
				socketTarget = slideOffsets[0];
				itemTarget = slideOffsets[1];
				mode = 1;
				break;
			case 4:
				mode = 0;
				sideTarget = slideOffsets[0];
				panelTarget = slideOffsets[1];
				break;
			}
			break;
		}
	}
	
	/**
	 * UP and DOWN wrap across the whole bag, including empty slots. FIRE moves on only for types 8
	 * to 16, sliding this list out to the left and the target list in.
	 */
	private static void handleStoneSelect() {
		switch (MainCanvas.lastGameAction) {
		case Canvas.UP:
			selectedIndex--;
			
			if (selectedIndex < 0) {
				selectedIndex = BattleScene.bagItems.length - 1;
			}
			break;
		case Canvas.DOWN:
			selectedIndex++;
			
			if (selectedIndex > BattleScene.bagItems.length - 1) {
				selectedIndex = 0;
			}
			break;
		case Canvas.FIRE:
			if (BattleScene.bagItems[selectedIndex].type >= 8 && BattleScene.bagItems[selectedIndex].type <= 16) {
				mode = 1;
				panelTarget = slideOffsets[2];
				itemTarget = slideOffsets[1];
			}
			break;
		}
	}
	
	/**
	 * FIRE accepts only receivers of type 1 to 7 and picks the next step in order. Mode 2 comes
	 * first if the two items share any positive stat at indices 0 to 13. Otherwise mode 3 applies
	 * if the receiver has a positive effect, other than its extraSlot one, in the socketed item's
	 * group. Otherwise the animation starts directly. Example: a type 9 item with stat 6 = 3 goes
	 * to mode 2 on a receiver with stat 6 = 2, and to mode 3 on a receiver whose only stat is 7 =
	 * 4.
	 */
	private static void handleTargetSelect() {
		switch (MainCanvas.lastGameAction) {
		case Canvas.UP:
			targetIndex--;
			
			if (targetIndex < 0) {
				targetIndex = BattleScene.bagItems.length - 1;
			}
			break;
		case Canvas.DOWN:
			targetIndex++;
			
			if (targetIndex > BattleScene.bagItems.length - 1) {
				targetIndex = 0;
			}
			break;
		case Canvas.FIRE:
			if (BattleScene.bagItems[targetIndex].type > 0 && BattleScene.bagItems[targetIndex].type < 8) {
				for (int i = 0; i < 14; i++) {
					if (BattleScene.bagItems[selectedIndex].stats[i] > 0 && BattleScene.bagItems[targetIndex].stats[i] > 0) {
						mode = 2;
						itemTarget = slideOffsets[2];
						effectTarget = slideOffsets[1];
						
						// Returning here skips the group check, so a shared stat always leads to
						// mode 2 rather than mode 3.
						return;
					}
				}
				switch (BattleScene.bagItems[selectedIndex].type) {
				case 8:
				case 9:
				case 10:
				case 11:
					for (int i = 5; i <= 8; i++) {
						if (BattleScene.bagItems[targetIndex].stats[i] > 0) {
							if (BattleScene.bagItems[targetIndex].extraSlot != i) {
								mode = 3;
								itemTarget = slideOffsets[2];
								socketTarget = slideOffsets[1];
								
								return;
							}
						}
					}
					break;
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
					for (int i = 9; i <= 13; i++) {
						if (BattleScene.bagItems[targetIndex].stats[i] > 0) {
							if (BattleScene.bagItems[targetIndex].extraSlot != i) {
								mode = 3;
								itemTarget = slideOffsets[2];
								socketTarget = slideOffsets[1];
								
								return;
							}
						}
					}
					break;
				}
				
				// Reached only when nothing on the receiver would be overwritten or cleared, so no
				// confirmation panel appears.
				mode = 6;
				itemTarget = slideOffsets[2];
				
				slideTargetX = ScreenMetrics.screenWidth + 16;
				slideX = -16;
				animationStarted = false;
			}
			break;
		}
	}
}
