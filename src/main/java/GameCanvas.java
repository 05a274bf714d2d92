/*
 * Runs the game's screen flow on a MIDP canvas: the constructor starts a thread that calls repaint
 * about every 60 ms, and each paint updates the current screen from input, advances animation and
 * battle ticks, draws, and then clears the one-frame key state. The current screen is a static
 * byte, and setScreen does each screen's entry work (loading images, resetting the cursor,
 * starting a level) before switching. Key events fill static fields that the is* predicates read,
 * all menus share one cursor index, and progress is saved as a single record of ints in a record
 * store. Static helpers cover text wrapping, scrolling pages, random numbers, rectangle tests and
 * scaled trigonometry.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static, so the battle code and SplashScreen can read input and switch
 * screens without holding a reference; instance keeps the one canvas for the static openGameMenu.
 */
public class GameCanvas extends Canvas implements Runnable, PlayerListener {
	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
	private static final boolean debug = false;
	/**
	 * Target frame period for run: if a repaint request took 15 ms, the thread sleeps the
	 * remaining 45 ms.
	 */
	private static final long frameMillis = 60L;
	/**
	 * Compared against keyCode, which keyPressed stores as an absolute value, so a raw key code of
	 * either -6 or 6 counts as OK; the same holds for 7 and back.
	 */
	public final static int OK_KEY_CODE = 6;
	public final static int BACK_KEY_CODE = 7;
	public final static int OK_SOFT_KEY = 6;
	public final static int BACK_SOFT_KEY = 7;
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Screen ids for the static screen field; drawScreen also switches on SplashScreen's constants
	 * through the same byte, so a new id that equals one of those will not compile as a duplicate
	 * case label.
	 */
	public static final byte SCREEN_SPLASH = 0;
	public static final byte SCREEN_CONFIRM = 1;
	public static final byte SCREEN_COVER = 2;
	public static final byte SCREEN_MAIN_MENU = 3;
	public static final byte SCREEN_SETTINGS = 4;
	public static final byte SCREEN_HELP_MENU = 5;
	public static final byte SCREEN_INFO = 6;
	public static final byte SCREEN_EXIT = 7;
	public static final byte SCREEN_GAME = 8;
	public static final byte SCREEN_GAME_MENU = 9;
	public static final byte SCREEN_CHARACTER_SELECT = 10;
	public static final byte SCREEN_MEDICINE_SHOP = 11;
	public static final byte SCREEN_RECRUIT_SHOP = 12;
	public static final byte SCREEN_LEVEL_SELECT = 13;
	public static final String okLabel = "确定";
	public static final String backLabel = "返回";
	/**
	 * Single-bit values so several held directions and fire can be combined in keyBits at once.
	 */
	public static final short KEY_UP = 0x1;
	public static final short KEY_DOWN = 0x2;
	public static final short KEY_LEFT = 0x4;
	public static final short KEY_RIGHT = 0x8;
	public static final short KEY_FIRE = 0x10;
	/**
	 * Holds directions and fire while held, using the KEY_* bits. keyPressed sets the bits,
	 * keyReleased clears them, and setScreen zeroes them.
	 */
	public static short keyBits = 0x0;
	/**
	 * Read every frame by updateScreen, advanceFrame and drawScreen to pick which screen code
	 * runs.
	 */
	public static byte screen = 0;
	public static boolean exiting = false;
	/**
	 * While true, drawScreen shows only the loading bar, advanceFrame skips ticking, keyPressed
	 * drops keys and setScreen does not assign screen; drawLoadingScreen clears it once the bar
	 * fills.
	 */
	public static boolean loading = false;
	public static boolean notifyFlag = false;
	/**
	 * Passed to the cover sprite's update each frame and cleared when the player abandons a game.
	 */
	public static boolean needsReset = false;
	public static final int DEFAULT_COUNT = 25;
	public static int counter = DEFAULT_COUNT;
	/**
	 * Absolute value of the last pressed key; clearInput zeroes it after each paint, so every
	 * one-shot check sees a press for exactly one frame.
	 */
	public static int keyCode;
	/**
	 * Holds one KEY_* value, not a mask; keyReleased sets it to KEY_FIRE when fire is released.
	 */
	public static int actionState;
	public static int gameAction;
	/**
	 * lastGameAction, lastKeyTime and repeatWindowMs let keyPressed flag a press as repeated when
	 * it has the same game action as the previous press and comes less than 300 ms after it.
	 */
	int lastGameAction = 0;
	long lastKeyTime = 0L;
	static boolean repeatedKey = false;
	long repeatWindowMs = 300L;
	/**
	 * Wraps from 99 back to 0 in advanceFrame; the splash screen also uses it as its phase timer.
	 */
	public static int frameTick;
	public static boolean ready = true;
	/**
	 * Holds Integer screen ids; the main menu and game menu push their own id before opening help
	 * or settings, and those screens pop it on back, so each push needs exactly one pop.
	 */
	public static Stack screenHistory = new Stack();
	public static boolean hasSaveData;
	static GameCanvas instance;
	/**
	 * Set true on entering the main menu and false on entering the game menu; the settings screen
	 * offers clearing the save only while it is true.
	 */
	static boolean newGameConfirmed;
	/**
	 * Screen shake state: startShake picks one random offset per axis, and applyShake flips its
	 * sign every frame until shakeStep reaches shakeDuration.
	 */
	static boolean shaking;
	static int shakeDuration;
	static int shakeStep;
	static int shakeX;
	static int shakeY;
	Image loadingTextImage;
	Image loadingBarImage;
	Image breakIcon;
	Image soundTitleImage;
	Image yesButton;
	Image noButton;
	Image upArrowImage;
	Image downArrowImage;
	Image centerButtonImage;
	Image leftSoftKeyImage;
	Image rightSoftKeyImage;
	Image cursorImage;
	Image menuItemImage;
	Image settingsItemImage;
	Image speakerImage;
	Image barSegmentImage;
	Image helpItemImage;
	Image helpButtonImage;
	Image helpTabImage;
	Image clearImage;
	Image chooseItemImage;
	Image recruitImage;
	Image highlightImage;
	Image attributeIcon;
	Image shopIcon;
	Image strengthIcon;
	Image bloodIcon;
	Image homeItemImage;
	Image pauseMenuImage;
	Image moneyIcon;
	Image emptyHeartImage;
	Image heartImage;
	Image lockImage;
	Image noSaveImage;
	Image noClearImage;
	Image longButtonImage;
	Image anyKeyImage;
	Image copyrightImage;
	Image coverTitleImage;
	Image coverImage;
	Image askNewGameImage;
	Image askQuitImage;
	Image askAbandonImage;
	static BattleScene battle;
	static GameContext gameContext;
	static Car car;
	AnimatedSprite coverSprite;
	/**
	 * ARGB copy of coverImage, drawn with drawRGB so its alpha channel can be rewritten each frame
	 * for the fade.
	 */
	int[] coverPixels;
	Vector spareList = new Vector();
	static long lastTick;
	/**
	 * Time the last repaint request took, used by run to shorten the sleep.
	 */
	static long frameTimeMs;
	static long lastSave;
	/**
	 * Width in pixels of the filled part of the loading bar, from 0 to SCREEN_WIDTH; the shown
	 * percentage is loadProgress * 100 / 240, so 120 reads as 50%.
	 */
	static int loadProgress;
	int viewWidth = 240;
	int slotCount = 5;
	int scrollX = 0;
	int loadingY = 290;
	static final int TICK_LIMIT = 100;
	/**
	 * The box and button geometry is centred in the constructor; shifts bind looser than minus, so
	 * boxX = (240 - 160) >> 1 = 40 and boxY = (320 - 196) >> 1 = 62.
	 */
	int boxWidth = 160;
	int boxHeight = 196;
	int boxX;
	int boxY;
	int buttonHeight = 45;
	int buttonWidth = 142;
	int buttonX;
	int buttonY;
	/**
	 * Order must match the cases in updateMainMenu, which act on the cursor index.
	 */
	private static String[] mainMenuItems;
	/**
	 * One cursor shared by every menu; each screen resets it on entry or sets it before leaving,
	 * so the returning screen's cursor lands on the entry that opened the child.
	 */
	static int menuIndex;
	/**
	 * Order matches the cases in updateCharacterSelect; the shops set menuIndex to 1 or 2 on back
	 * so the cursor returns to their own entry.
	 */
	String[] selectMenuItems = { "选取关卡", "中介雇佣", "血包商店" };
	/**
	 * Parallel to medicinePrices by index; updateMedicineShop applies the effect by the same
	 * index.
	 */
	String[] medicineNames = { "力量药剂", "再生药剂" };
	int[] medicinePrices = { 1000, 1500 };
	String[] recruitNames = { "杂兵", "小女", "大女", "门徒", "花帽男", "西装男" };
	/**
	 * One row of three stat levels per recruit, each drawn as 0 to 5 bar segments; the row index
	 * is also the unit kind passed to recruitUnit and the column in the recruit image sheet.
	 */
	int[][] recruitStats = { { 2, 2, 2 }, { 1, 1, 5 }, { 3, 3, 3 },
			{ 5, 4, 3 }, { 5, 5, 1 }, { 4, 3, 4 } };
	int[] recruitPrices = { 300, 300, 500, 800, 1000, 600 };
	String[] levelNames = { "第一关", "第二关", "第三关", "第四关", "第五关", "第六关" };
	/**
	 * True while the game menu was reached from a running game; the settings back handler uses it
	 * to pick the cursor it returns to.
	 */
	boolean isBreak;
	/**
	 * Cycles 0 to 9, one step per frame; drawBreakIcon uses animStep / 5 to bob its icon by one
	 * pixel.
	 */
	static int animStep;
	/**
	 * -1 means no dialog; otherwise updateScreen sends all input to updateDialog and drawScreen
	 * draws the dialog over the current screen, and the id also indexes dialogMessages.
	 */
	int dialogId = -1;
	String dialogText;
	String[] dialogMessages = { "请确定是否清空记录开始新游戏", "是否退出游戏", "是否放弃当前游戏",
			"访问网络可能会退出游戏，是否继续？" };
	private static final String[] gameMenuItems = { "继续游戏", "游戏帮助", "主菜单" };
	/**
	 * Seven main numbers drawn from 1 to 33 and two specials from 1 to 16, each without repeats
	 * within its group.
	 */
	int[] drawnNumbers;
	int[] drawnSpecials;
	Vector numberPool;
	Vector specialPool;
	private static String aboutText;
	/**
	 * Pixel width for wrapping the help and about texts; the page scroll bar is also placed just
	 * past it.
	 */
	static int TEXT_WRAP_WIDTH;
	private String[] aboutLines;
	String[] helpTabNames;
	int helpTab;
	private static String gameIntroText;
	String[] introLines;
	private static String rulesText;
	String[] rulesLines;
	private static String controlsText;
	String[] controlsLines;
	/**
	 * Starts opaque at 255 and drops by 2 per cover frame, reaching 0 after 128 frames, about 7.7
	 * s at 60 ms per frame.
	 */
	int coverAlpha;
	/**
	 * 0 for the first splash period, 1 for the second, after which the splash moves to the confirm
	 * screen.
	 */
	private static int splashPhase;
	public static final String skipHint = "按任意键跳过";
	static Random random;
	/**
	 * scrollMax is recomputed by whichever page drew last, and scrollOffset is shared by the info
	 * and help pages and reset on entering them or changing tab.
	 */
	static int scrollMax;
	static int scrollOffset;
	/**
	 * Saves are looked up by this name, so changing it leaves earlier saves unread.
	 */
	public static final String RECORD_STORE_NAME = "BadMan_VBeta07";

	static {
		GameCanvas.mainMenuItems = new String[] { "开始游戏", "声音设置", "更多游戏", "帮        助",
				"关        于", "退出游戏" };
		GameCanvas.menuIndex = 0;
		GameCanvas.aboutText = "坏蛋是怎样炼成的\n（授权正版）\n1.0.0\n示例工作室版权所有。\n中国地区独家发行。\n示例工作室是示例网旗下知名手机游戏品牌。\n示例网(Nasdaq:EXMP)是中国手机娱乐先锋门户和中国领先的2.5G无线增值服务提供商。\nwww.publisher.example\n客服电话：000-00000000\nservice@publisher.example";
		// The static block runs before any instance exists, so the constructor can wrap text with
		// this width.
		TEXT_WRAP_WIDTH = 144;
		GameCanvas.gameIntroText = "        本作根据著名网络小说《坏蛋是怎样炼成的》打造的一款动作打斗游戏，刻画了主人公“谢文东”及其保镖“影”，武力征服“南洪门”帮派的经历。游戏以打斗为主要，玩家行走于不同构造的地形、情景，感受立体空间的动作游戏感觉，爽快的打击感、空中追打、摔投技等攻防系统，根据需要在不同时候打出不同效果的“终结技”，使战斗丰富多彩。";
		GameCanvas.rulesText = "        主人公将在立体空间区域和剖面空间区域结合的场景中进行战斗，两种区域各自对应四方向移动和左右移动。\n        只有斜方向跳跃，跳跃中可以攻击。\n        可以连续使出“普通攻击”，最多连续５个招式动作，伤害较小，在这５个连续普通攻击动作中，每个阶段可以用“终结技”来结束连击，不同阶段使用终结技，效果各有不同，招式的链式结构会以图形形式显示在画面右下角。\n        攻击效果在目标身上反应为“轻伤害”、“重伤害”、“麻痹”、“击倒”、“向上击飞”、“击飞”等六种，目标被打为“麻痹”状态时，主人公接近可以抓住目标，将其摔出。\n        获得金钱后，可以通过“商店”、“中介”，购买“体力上限”、“复活”和雇佣“手下”共同参加战斗。";
		GameCanvas.controlsText = "菜单界面：\n方向键上（或数字键2）：向上移动\n方向键下（或数字键8）：向下移动\n方向键左（或数字键4）：向左移动\n方向键右（或数字键6）：向右移动\n左软键（或数字键5或四向方向键的中间键）：确定\n右软键：返回\n\n游戏界面：\n移动：\n数字键２或方向键上：角色向上移动\n数字键４或方向键左：角色向左移动\n数字键６或方向键右：角色向右移动\n数字键８或方向键下：角色向下移动\n数字键１：角色向左跳跃\n数字键３：角色向右跳跃\n\n攻击：\n数字键５或四向键的中间确认键：普通攻击（可连续５次）\n数字键７：终结技\n依次输入数字键５、７：向上击飞终结技\n依次输入数字键５、５、７：横向击飞终结技\n依次输入数字键５、５、５、７：强力终结技\n依次输入数字键５、５、５、５、７：必杀终结技\n主人公接触麻痹状态的目标时，发生抓取，数字键５或四向键的中间确认键将目标摔出。\n\n调出中断菜单：\n左软键";
		GameCanvas.splashPhase = 0;
		GameCanvas.random = new Random();
	}

	/**
	 * The order matters: wrapText needs the static width and font, instance is set before
	 * loadResources, and the thread starts last so no repaint runs before the images exist.
	 */
	public GameCanvas() {
		// Examples: buttonX = (240 - 142) >> 1 = 49 and buttonY = 62 + 142 = 204.
		this.boxX = SCREEN_WIDTH - this.boxWidth >> 1;
		this.boxY = SCREEN_HEIGHT - this.boxHeight >> 1;
		this.buttonX = SCREEN_WIDTH - this.buttonWidth >> 1;
		this.buttonY = this.boxY + 142;
		this.drawnNumbers = new int[7];
		this.drawnSpecials = new int[2];
		this.numberPool = new Vector();
		this.specialPool = new Vector();
		this.aboutLines = wrapText(aboutText, TEXT_WRAP_WIDTH);
		this.helpTabNames = new String[] { "游戏简介", "游戏规则", "操作方法" };
		this.introLines = wrapText(gameIntroText, TEXT_WRAP_WIDTH);
		this.rulesLines = wrapText(rulesText, TEXT_WRAP_WIDTH);
		this.controlsLines = wrapText(controlsText, TEXT_WRAP_WIDTH);
		this.coverAlpha = 255;
		this.setFullScreenMode(true);
		GameCanvas.instance = this;
		this.loadResources();
		new Thread(this).start();
	}

	public void loadResources() {
		// The context, battle and car are created and cross-linked before loadGame, because
		// loading clears battle.units and writes the car's health.
		gameContext = new GameContext();
		GameCanvas.battle = new BattleScene(this, gameContext);
		GameCanvas.car = new Car();
		GameCanvas.battle.car = GameCanvas.car;
		gameContext.car = GameCanvas.car;
		gameContext.battle = GameCanvas.battle;
		GameCanvas.hasSaveData = this.loadGame();
		this.breakIcon = loadImage("/break.io");
		this.soundTitleImage = loadImage("/soundTB.io");
		this.yesButton = loadImage("/yes.io");
		this.noButton = loadImage("/no.io");
		this.loadingTextImage = loadImage("/loading.io");
		this.loadingBarImage = loadImage("/loadLine.io");
		this.coverImage = loadImage("/coverHei.io");
		this.askNewGameImage = loadImage("/ask_1.io");
		this.askQuitImage = loadImage("/ask_2.io");
		this.askAbandonImage = loadImage("/ask_3.io");
		// Copies the cover image into an int array once so fadeCoverPixels can change its alpha in
		// place every frame.
		this.coverPixels = new int[this.coverImage.getWidth()
				* this.coverImage.getHeight()];
		this.coverImage.getRGB(this.coverPixels, 0, this.coverImage.getWidth(),
				0, 0, this.coverImage.getWidth(), this.coverImage.getHeight());
		// Starts the flow on SplashScreen's logo screen; the splash code moves on from there.
		this.setScreen(SplashScreen.SCREEN_LOGO);
	}

	public static void resetCounter() {
		GameCanvas.counter = 0;
	}

	public void beforeUpdate() {
	}

	/**
	 * With withLoading, screen is set at once and a helper thread runs setScreen's entry work
	 * while paint shows the bar; since loading is still true, that setScreen leaves screen alone,
	 * and once the thread sets progress to 100 drawLoadingScreen adds 2 per frame, taking 70
	 * frames to reach 240 and end loading.
	 */
	public void changeScreen(final byte nextScreen, final boolean withLoading) {
		if (withLoading) {
			GameCanvas.loadProgress = 0;
			GameCanvas.loading = true;
			GameCanvas.screen = nextScreen;
			new Thread() {
				public void run() {
					GameCanvas.setLoadProgress(0);
					GameCanvas.this.setScreen(GameCanvas.screen);
					GameCanvas.setLoadProgress(100);
				}
			}.start();
		} else {
			this.setScreen(nextScreen);
		}
	}

	/**
	 * Update runs before draw so a key acts in the same frame, and clearInput runs last so a press
	 * is handled once; keys pressed between frames overwrite each other, and the last one wins.
	 */
	public void paint(final Graphics graphics) {
		graphics.setFont(GameCanvas.smallFont);
		this.beforeUpdate();
		this.updateScreen();
		this.advanceFrame();
		this.drawScreen(graphics);
		clearInput();
	}

	/**
	 * Entry work per screen, then the switch; input and held bits are cleared so the key that
	 * caused the change does not also act on the new screen.
	 */
	public void setScreen(final byte target) {
		switch (target) {
		case SCREEN_SPLASH: {
			frameTick = 0;
			break;
		}
		case SCREEN_CONFIRM: {
			System.gc();
			break;
		}
		case SCREEN_COVER: {
			// The confirm screen's images are released here since the cover follows it.
			this.soundTitleImage = null;
			this.yesButton = null;
			this.noButton = null;
			this.coverSprite = new AnimatedSprite("/cover.ct", "/cover.pkg");
			this.copyrightImage = loadImage("/2011.png");
			this.anyKeyImage = loadImage("/anyKey.io");
			this.coverTitleImage = loadImage("/cover.io");
			this.upArrowImage = loadImage("/upB.io");
			this.downArrowImage = loadImage("/downB.io");
			// These progress marks only move the bar when the cover is opened through changeScreen
			// with loading; the bar waits at 78 until the loader thread sets 100.
			setLoadProgress(5);
			this.centerButtonImage = loadImage("/midB.io");
			this.leftSoftKeyImage = loadImage("/select.io");
			setLoadProgress(8);
			this.rightSoftKeyImage = loadImage("/cansel.io");
			this.cursorImage = loadImage("/xz.io");
			setLoadProgress(12);
			this.menuItemImage = loadImage("/menu.io");
			this.settingsItemImage = loadImage("/set.io");
			setLoadProgress(25);
			this.speakerImage = loadImage("/laba.io");
			this.barSegmentImage = loadImage("/fangkuai.io");
			this.helpItemImage = loadImage("/help.io");
			this.helpButtonImage = loadImage("/helpDB.io");
			setLoadProgress(28);
			this.helpTabImage = loadImage("/helpXB.io");
			this.clearImage = loadImage("/clean.io");
			this.chooseItemImage = loadImage("/choose.io");
			setLoadProgress(45);
			this.recruitImage = loadImage("/zhongjie.io");
			this.highlightImage = loadImage("/zhongjieB.io");
			this.attributeIcon = loadImage("/shuxing.io");
			setLoadProgress(55);
			this.shopIcon = loadImage("/shangdian.io");
			this.strengthIcon = loadImage("/liliang.io");
			this.bloodIcon = loadImage("/xuebao.io");
			setLoadProgress(58);
			this.homeItemImage = loadImage("/home.io");
			this.pauseMenuImage = loadImage("/menu1.io");
			this.moneyIcon = loadImage("/allMoney.io");
			setLoadProgress(65);
			this.emptyHeartImage = loadImage("/gy0.io");
			this.heartImage = loadImage("/gy1.io");
			this.lockImage = loadImage("/lock.io");
			setLoadProgress(75);
			this.noSaveImage = loadImage("/noNote.io");
			this.noClearImage = loadImage("/notClean.io");
			setLoadProgress(77);
			this.longButtonImage = loadImage("/longB.io");
			setLoadProgress(78);
			System.gc();
			break;
		}
		case SCREEN_MAIN_MENU: {
			GameCanvas.newGameConfirmed = true;
			break;
		}
		case SCREEN_SETTINGS: {
			menuIndex = 0;
			break;
		}
		case SCREEN_HELP_MENU: {
			scrollOffset = 0;
			helpTab = 0;
			frameTick = 0;
			break;
		}
		case SCREEN_INFO: {
			scrollOffset = 0;
			break;
		}
		case SCREEN_EXIT: {
			exitGame();
			break;
		}
		case SCREEN_GAME: {
			// Starting a level happens only through setScreen; resuming from the pause menu
			// assigns screen directly so the level is not restarted.
			GameCanvas.battle.startLevel();
			menuIndex = 0;
			break;
		}
		case SCREEN_GAME_MENU: {
			GameCanvas.newGameConfirmed = false;
			break;
		}
		case SCREEN_CHARACTER_SELECT: {
			if (GameCanvas.notifyFlag) {
			}
			break;
		}
		case SCREEN_MEDICINE_SHOP: {
			menuIndex = 0;
			break;
		}
		case SCREEN_RECRUIT_SHOP: {
			menuIndex = 0;
			break;
		}
		case SCREEN_LEVEL_SELECT: {
			// The cursor opens on the newest unlocked level; with three unlocked it starts at
			// index 2.
			menuIndex = BattleScene.unlockedLevels - 1;
			break;
		}
		}
		// During loading, changeScreen already set screen, so the thread's call must not write it
		// again.
		if (!GameCanvas.loading) {
			GameCanvas.screen = target;
		}
		clearInput();
		GameCanvas.keyBits = 0;
	}

	/**
	 * Switches to the game without setScreen's entry work, so battle.startLevel is not called.
	 */
	public void enterGame() {
		GameCanvas.screen = SCREEN_GAME;
		clearInput();
		GameCanvas.keyBits = 0;
	}

	public static void setLoadProgress(final int progress) {
		GameCanvas.loadProgress = progress;
	}

	public static void startLoading() {
		GameCanvas.loadProgress = 0;
		GameCanvas.loading = true;
	}

	/**
	 * The bar image holds two 13-pixel rows: the first clip shows its lower row across the full
	 * width as the empty bar, then the second clip shows its upper row over the same area, only
	 * loadProgress pixels wide, as the fill.
	 */
	public void drawLoadingScreen(final Graphics graphics) {
		this.drawBackground(graphics);
		graphics.drawImage(this.loadingTextImage, 120, this.loadingY, 24);
		graphics.setClip(this.scrollX, this.loadingY + 13,
				GameCanvas.SCREEN_WIDTH, 13);
		graphics.drawImage(this.loadingBarImage, this.scrollX, this.loadingY, 0);
		graphics.setClip(this.scrollX, this.loadingY + 13,
				GameCanvas.loadProgress, 13);
		graphics.drawImage(this.loadingBarImage, this.scrollX, this.loadingY
				+ 13, 0);
		// Once the loader reports 100, the bar creeps the rest of the way by itself and ends
		// loading at 240.
		if (GameCanvas.loadProgress >= 100) {
			GameCanvas.loadProgress += 2;
		}
		if (GameCanvas.loadProgress >= GameCanvas.SCREEN_WIDTH) {
			GameCanvas.loadProgress = GameCanvas.SCREEN_WIDTH;
			GameCanvas.loading = false;
		}
		BattleScene.drawLabel(
				graphics,
				125,
				this.loadingY + 2,
				String.valueOf(GameCanvas.loadProgress * 100
						/ GameCanvas.SCREEN_WIDTH) + "%");
		// While the game is loading, the battle HUD is drawn over the bar.
		if (GameCanvas.screen == SCREEN_GAME) {
			GameCanvas.battle.drawBattleHud(graphics);
		}
	}

	public void drawScreen(final Graphics graphics) {
		// White fill first; drawing clears nothing else, so each screen paints over this.
		fillScreen(graphics, 16777215);
		graphics.setFont(GameCanvas.smallFont);
		if (GameCanvas.loading) {
			this.drawLoadingScreen(graphics);
			return;
		}
		// Shake is applied only after the loading check, so the loading bar never shakes.
		applyShake(graphics);
		switch (GameCanvas.screen) {
		case SCREEN_SPLASH: {
			this.drawSplashScreen(graphics);
			break;
		}
		case SCREEN_CONFIRM: {
			this.drawConfirmScreen(graphics);
			break;
		}
		case SCREEN_COVER: {
			this.drawCoverScreen(graphics);
			break;
		}
		case SCREEN_MAIN_MENU: {
			this.drawMainMenu(graphics);
			break;
		}
		case SCREEN_SETTINGS: {
			this.drawSettingsMenu(graphics);
			break;
		}
		case SCREEN_HELP_MENU: {
			this.drawHelpScreen(graphics);
			break;
		}
		case SCREEN_INFO: {
			this.drawInfoScreen(graphics);
			break;
		}
		case SCREEN_GAME: {
			this.drawGameScreen(graphics);
			break;
		}
		case SCREEN_GAME_MENU: {
			this.drawGameMenu(graphics);
			break;
		}
		case SCREEN_CHARACTER_SELECT: {
			this.drawCharacterSelect(graphics);
			break;
		}
		case SCREEN_MEDICINE_SHOP: {
			this.drawMedicineShop(graphics);
			break;
		}
		case SCREEN_RECRUIT_SHOP: {
			this.drawRecruitShop(graphics);
			break;
		}
		case SCREEN_LEVEL_SELECT: {
			this.drawLevelSelect(graphics);
			break;
		}
		case SplashScreen.SCREEN_START: {
			SplashScreen.getInstance().paintSplash(graphics);
			break;
		}
		case SplashScreen.SCREEN_LOGO: {
			SplashScreen.getInstance().paintLogo(graphics);
			break;
		}
		case SplashScreen.SCREEN_EXIT_PROMPT: {
			SplashScreen.getInstance().paintExit(graphics);
			break;
		}
		case SplashScreen.SCREEN_EXIT_OPTIONS: {
			SplashScreen.getInstance().paintExitOptions(graphics);
			break;
		}
		}
		// The dialog is drawn last so it sits on top of whichever screen is showing.
		if (this.dialogId != -1) {
			this.drawDialog(graphics);
		}
	}

	public void updateScreen() {
		// An open dialog takes all input; the screen under it does not update.
		if (this.dialogId != -1) {
			this.updateDialog();
			return;
		}
		switch (GameCanvas.screen) {
		case SCREEN_CONFIRM: {
			this.updateConfirmScreen();
			break;
		}
		case SCREEN_COVER: {
			this.updateCoverScreen();
			break;
		}
		case SCREEN_MAIN_MENU: {
			this.updateMainMenu();
			break;
		}
		case SCREEN_SETTINGS: {
			this.updateSettingsMenu();
			break;
		}
		case SCREEN_HELP_MENU: {
			this.updateHelpScreen();
			break;
		}
		case SCREEN_INFO: {
			this.updateInfoScreen();
			break;
		}
		case SCREEN_GAME: {
			this.updateGame();
			break;
		}
		case SCREEN_GAME_MENU: {
			this.updateGameMenu();
			break;
		}
		case SCREEN_CHARACTER_SELECT: {
			this.updateCharacterSelect();
			break;
		}
		case SCREEN_MEDICINE_SHOP: {
			this.updateMedicineShop();
			break;
		}
		case SCREEN_RECRUIT_SHOP: {
			this.updateRecruitShop();
			break;
		}
		case SCREEN_LEVEL_SELECT: {
			this.updateLevelSelect();
			break;
		}
		}
	}

	public void advanceFrame() {
		if (GameCanvas.loading) {
			return;
		}
		// Both counters advance only while not loading.
		++GameCanvas.frameTick;
		if (GameCanvas.frameTick >= TICK_LIMIT) {
			GameCanvas.frameTick = 0;
		}
		++GameCanvas.animStep;
		if (GameCanvas.animStep == 10) {
			GameCanvas.animStep = 0;
		}
		switch (GameCanvas.screen) {
		case SCREEN_COVER: {
			this.updateCoverFrame();
			break;
		}
		case SCREEN_GAME: {
			this.tickGame();
			break;
		}
		}
	}

	protected void keyPressed(final int key) {
		if (GameCanvas.loading) {
			return;
		}
		// Key code -10 is ignored outright and does not touch the repeat tracking.
		if (key == -10) {
			return;
		}
		GameCanvas.keyCode = absValue(key);
		try {
			// Canvas.getGameAction throws IllegalArgumentException for a code that is not a valid
			// key, so the catch keeps the repeat bookkeeping below running.
			GameCanvas.gameAction = this.getGameAction(key);
			// The MIDP game actions are mapped onto the KEY_* bits.
			switch (GameCanvas.gameAction) {
			case UP: {
				GameCanvas.keyBits |= KEY_UP;
				break;
			}
			case LEFT: {
				GameCanvas.keyBits |= KEY_LEFT;
				break;
			}
			case RIGHT: {
				GameCanvas.keyBits |= KEY_RIGHT;
				break;
			}
			case DOWN: {
				GameCanvas.keyBits |= KEY_DOWN;
				break;
			}
			case FIRE: {
				GameCanvas.keyBits |= KEY_FIRE;
				break;
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		final long now = System.currentTimeMillis();
		// Number keys give game action 0, so two different non-action keys pressed within 300 ms
		// also count as a repeat.
		if (now - this.lastKeyTime < this.repeatWindowMs
				&& this.lastGameAction == GameCanvas.gameAction) {
			GameCanvas.repeatedKey = true;
		} else {
			GameCanvas.repeatedKey = false;
		}
		this.lastGameAction = GameCanvas.gameAction;
		this.lastKeyTime = now;
	}

	public void drawBackground(final Graphics graphics) {
		fillScreen(graphics, 0);
	}

	public void drawBottomBar(final Graphics graphics) {
		// Anchor 36 is BOTTOM|LEFT, so the down image sits on the screen's bottom-left corner;
		// anchor 3 centres the middle image at (120, 160).
		graphics.drawImage(this.upArrowImage, 0, 0, 0);
		graphics.drawImage(this.downArrowImage, 0, GameCanvas.SCREEN_HEIGHT, 36);
		graphics.drawImage(this.centerButtonImage, 120, 160, 3);
	}

	public void drawButtonBox(final Graphics graphics) {
		graphics.setColor(13415578);
		graphics.fillRect(this.buttonX, this.buttonY, this.buttonWidth,
				this.buttonHeight);
		// drawRect covers width + 1 pixels, so width - 1 keeps the outline on the filled area.
		graphics.setColor(4932410);
		graphics.drawRect(this.buttonX, this.buttonY, this.buttonWidth - 1,
				this.buttonHeight - 1);
	}

	public void drawMainMenu(final Graphics graphics) {
		this.drawBackground(graphics);
		this.drawBottomBar(graphics);
		final int lineHeight = 19;
		final int count = GameCanvas.mainMenuItems.length;
		int y = this.boxY + 38;
		final int x = 55;
		// count + 1 two-tone lines bracket every row; with six items the lines start at y = 62 +
		// 38 = 100 and step by 19.
		for (int line = 0; line <= count; ++line) {
			graphics.setColor(5063502);
			graphics.drawLine(x, y + line * lineHeight, x + 130 - 1, y + line
					* lineHeight);
			graphics.setColor(2103587);
			graphics.drawLine(x, y + 1 + line * lineHeight, x + 130 - 1, y + 1
					+ line * lineHeight);
		}
		graphics.drawImage(this.cursorImage, x, y + GameCanvas.menuIndex
				* lineHeight, 0);
		final int itemWidth = 49;
		final int itemHeight = 13;
		// Item labels sit 3 pixels below their row line; itemX = (240 - 49) >> 1 = 95.
		y += 3;
		final int itemX = SCREEN_WIDTH - itemWidth >> 1;
		for (int item = 0; item < count; ++item) {
			graphics.setClip(itemX, y + item * lineHeight, itemWidth,
					itemHeight);
			if (item == GameCanvas.menuIndex) {
				// The label image is a sheet with one 13-pixel row per item and two 49-pixel
				// columns; the selected item shows column 0 and the others column 1, and for item
				// 2 the clip top is 141 while the image top is 141 - 26 = 115, exposing row 2.
				graphics.drawImage(this.menuItemImage, itemX, y + item
						* lineHeight - item * itemHeight, 0);
			} else {
				graphics.drawImage(this.menuItemImage, itemX - itemWidth, y
						+ item * lineHeight - item * itemHeight, 0);
			}
		}
		this.drawLeftSoftKey(graphics);
	}

	public void updateMainMenu() {
		if (this.dialogId != -1) {
			return;
		}
		if (isUpNav()) {
			--GameCanvas.menuIndex;
			if (GameCanvas.menuIndex < 0) {
				GameCanvas.menuIndex = GameCanvas.mainMenuItems.length - 1;
			}
		} else if (isDownNav()) {
			++GameCanvas.menuIndex;
			if (GameCanvas.menuIndex > GameCanvas.mainMenuItems.length - 1) {
				GameCanvas.menuIndex = 0;
			}
		}
		// Number key 5 and the fire action also confirm, besides the OK soft key.
		if (isOkPressed() || isFireNav()) {
			switch (GameCanvas.menuIndex) {
			case 0: {
				this.setScreen(SCREEN_CHARACTER_SELECT);
				break;
			}
			case 1: {
				// Index 1 opens dialog 3, whose confirm in updateDialog opens the website and
				// exits.
				this.showDialog(3);
				break;
			}
			case 3: {
				this.screenHistory.push(new Integer(SCREEN_MAIN_MENU));
				this.setScreen(SCREEN_HELP_MENU);
				break;
			}
			case 4: {
				// No history push here: the info screen's back always returns to the main menu.
				this.setScreen(SCREEN_INFO);
				break;
			}
			case 5: {
				// Index 5 goes to SplashScreen's exit prompt rather than the exit dialog.
				this.setScreen(SplashScreen.SCREEN_EXIT_PROMPT);
				break;
			}
			// The settings menu pops this entry on back.
			case 2: {
				this.screenHistory.push(new Integer(SCREEN_MAIN_MENU));
				this.setScreen(SCREEN_SETTINGS);
				break;
			}
			}
		}
	}

	public void drawCharacterSelect(final Graphics graphics) {
		this.drawBackground(graphics);
		this.drawBottomBar(graphics);
		int x = this.boxX + 26;
		int y = this.boxY + 26;
		// Each portrait panel shows one 46-pixel column of the highlight sheet and one 33-pixel
		// column of the character sheet; the two panels always take opposite columns, so
		// Car.selectRight flips which one looks chosen.
		graphics.setClip(x, y, 46, 48);
		graphics.drawImage(this.highlightImage,
				x - (Car.selectRight ? 46 : 0), y, 0);
		x += 6;
		y += 3;
		graphics.setClip(x, y, 33, 41);
		graphics.drawImage(BattleScene.leftCharacterImage,
				x - (Car.selectRight ? 0 : 33), y, 0);
		int x2 = this.boxX + 87;
		int y2 = this.boxY + 26;
		graphics.setClip(x2, y2, 46, 48);
		graphics.drawImage(this.highlightImage,
				x2 - (Car.selectRight ? 0 : 46), y2, 0);
		x2 += 6;
		y2 += 3;
		graphics.setClip(x2, y2, 33, 41);
		graphics.drawImage(BattleScene.rightCharacterImage,
				x2 - (Car.selectRight ? 33 : 0), y2, 0);
		resetClip(graphics);
		final int lineHeight = 19;
		final int count = this.selectMenuItems.length;
		// The menu under the portraits starts 88 pixels into the box, below the two panels.
		int y3 = this.boxY + 88;
		final int x3 = 55;
		for (int line = 0; line <= count; ++line) {
			graphics.setColor(5063502);
			graphics.drawLine(x3, y3 + line * lineHeight, x3 + 130 - 1, y3
					+ line * lineHeight);
			graphics.setColor(2103587);
			graphics.drawLine(x3, y3 + 1 + line * lineHeight, x3 + 130 - 1, y3
					+ 1 + line * lineHeight);
		}
		graphics.drawImage(this.cursorImage, x3, y3 + GameCanvas.menuIndex
				* lineHeight, 0);
		final int itemWidth = 49;
		final int itemHeight = 13;
		y3 += 3;
		final int itemX = SCREEN_WIDTH - itemWidth >> 1;
		for (int item = 0; item < count; ++item) {
			graphics.setClip(itemX, y3 + item * lineHeight, itemWidth,
					itemHeight);
			if (item == GameCanvas.menuIndex) {
				graphics.drawImage(this.homeItemImage, itemX, y3 + item
						* lineHeight - item * itemHeight, 0);
			} else {
				graphics.drawImage(this.homeItemImage, itemX - itemWidth, y3
						+ item * lineHeight - item * itemHeight, 0);
			}
		}
		this.drawLeftSoftKey(graphics);
		this.drawRightSoftKey(graphics);
	}

	public void updateCharacterSelect() {
		if (isUpNav()) {
			--GameCanvas.menuIndex;
			if (GameCanvas.menuIndex < 0) {
				GameCanvas.menuIndex = this.selectMenuItems.length - 1;
			}
		} else if (isDownNav()) {
			++GameCanvas.menuIndex;
			if (GameCanvas.menuIndex > this.selectMenuItems.length - 1) {
				GameCanvas.menuIndex = 0;
			}
		} else if (isLeftNav()) {
			// Left sets selectRight and right clears it; further presses in the same direction
			// change nothing.
			if (!Car.selectRight) {
				Car.selectRight = true;
			}
		} else if (isRightNav() && Car.selectRight) {
			Car.selectRight = false;
		}
		if (isOkPressed() || isFireNav()) {
			switch (GameCanvas.menuIndex) {
			case 0: {
				this.setScreen(SCREEN_LEVEL_SELECT);
				break;
			}
			case 1: {
				this.setScreen(SCREEN_RECRUIT_SHOP);
				break;
			}
			case 2: {
				this.setScreen(SCREEN_MEDICINE_SHOP);
				break;
			}
			}
		} else if (isBackPressed()) {
			GameCanvas.menuIndex = 0;
			this.setScreen(SCREEN_MAIN_MENU);
		}
	}

	public void drawMedicineShop(final Graphics graphics) {
		this.drawBackground(graphics);
		this.drawBottomBar(graphics);
		this.drawButtonBox(graphics);
		graphics.drawImage((GameCanvas.menuIndex == 0) ? this.strengthIcon
				: this.bloodIcon, this.buttonX + 5, this.buttonY + 9, 0);
		// The panel shows the current value the highlighted item raises: max health for item 0,
		// revive count for item 1.
		final int value = (GameCanvas.menuIndex == 0) ? BattleScene.maxHealth
				: BattleScene.reviveCount;
		BattleScene.drawNumber(graphics, this.buttonX + 91, this.buttonY + 25,
				String.valueOf(value));
		resetClip(graphics);
		graphics.drawImage(this.helpButtonImage, this.boxX + 2, this.boxY + 2,
				0);
		graphics.drawImage(this.moneyIcon, this.boxX + 8, this.boxY + 5, 0);
		BattleScene.drawMoney(graphics, 120, this.boxY + 12,
				String.valueOf(BattleScene.money));
		final int length = this.medicineNames.length;
		final int itemWidth = 46;
		final int itemHeight = 48;
		// Items stack 54 pixels apart; the shop icon sheet holds one 46-pixel column per item, and
		// the highlight sheet's second column marks the cursor.
		for (int row = 0; row < length; ++row) {
			final int x = this.boxX + 58;
			final int y = this.boxY + 30 + row * 54;
			graphics.setClip(x, y, itemWidth, itemHeight);
			graphics.drawImage(this.highlightImage,
					x - ((row == GameCanvas.menuIndex) ? itemWidth : 0), y, 0);
			graphics.drawImage(this.shopIcon, x - row * itemWidth, y, 0);
		}
		// The left soft key is drawn only when the price is affordable, and the price sits near
		// the item's bottom-right corner.
		final boolean affordable = BattleScene.money >= this.medicinePrices[GameCanvas.menuIndex];
		BattleScene.drawPrice(graphics, this.boxX + 58 + 46 - 2, this.boxY
				+ 30 + GameCanvas.menuIndex * 54 + 48 - 8,
				String.valueOf(this.medicinePrices[GameCanvas.menuIndex]),
				affordable);
		if (affordable) {
			this.drawLeftSoftKey(graphics);
		}
		this.drawRightSoftKey(graphics);
	}

	public void updateMedicineShop() {
		if (isUpNav()) {
			--GameCanvas.menuIndex;
			if (GameCanvas.menuIndex < 0) {
				GameCanvas.menuIndex = this.medicineNames.length - 1;
			}
		} else if (isDownNav()) {
			++GameCanvas.menuIndex;
			if (GameCanvas.menuIndex > this.medicineNames.length - 1) {
				GameCanvas.menuIndex = 0;
			}
		}
		if (isOkPressed() || isFireNav()) {
			// The purchase deducts the price, applies the effect and saves at once; with too
			// little money nothing changes.
			final boolean affordable = BattleScene.money >= this.medicinePrices[GameCanvas.menuIndex];
			if (affordable) {
				BattleScene.money -= this.medicinePrices[GameCanvas.menuIndex];
				switch (GameCanvas.menuIndex) {
				case 0: {
					// Buying strength raises the cap by 100 and also refills the car to the new
					// cap.
					BattleScene.maxHealth += 100;
					GameCanvas.battle.car.health = BattleScene.maxHealth;
					break;
				}
				case 1: {
					++BattleScene.reviveCount;
					break;
				}
				}
				this.saveGame();
			}
		} else if (isBackPressed()) {
			// Returns the character select cursor to its shop entry at index 2.
			GameCanvas.menuIndex = 2;
			this.setScreen(SCREEN_CHARACTER_SELECT);
		}
	}

	public void drawBars(final Graphics graphics, final int x, final int y,
			final int filled) {
		// Five 12x7 segments spaced 16 pixels; the first filled segments show the sheet's column 0
		// and the rest column 1, so filled = 3 lights segments 0 to 2.
		for (int bar = 0; bar < 5; ++bar) {
			graphics.setClip(x + 16 * bar, y, 12, 7);
			graphics.drawImage(this.barSegmentImage, x + 16 * bar
					- ((filled > bar) ? 0 : 12), y, 0);
		}
	}

	public void drawRecruitShop(final Graphics graphics) {
		this.drawBackground(graphics);
		this.drawBottomBar(graphics);
		this.drawButtonBox(graphics);
		// Six slots run right to left from x = 219 in 19-pixel steps; slots at or past maxUnits
		// get the empty image over the heart.
		for (int i = 0; i < 6; ++i) {
			graphics.drawImage(this.heartImage, 219 - i * 19, 22, 0);
			if (i >= BattleScene.maxUnits) {
				graphics.drawImage(this.emptyHeartImage, 219 - i * 19, 22, 0);
			}
		}
		final int size = GameCanvas.battle.units.size();
		for (int i = 0; i < size; ++i) {
			BattleScene.drawUnitSlot(graphics, 219 - i * 19 + 2, 24,
					((BattleUnit) GameCanvas.battle.units.elementAt(i)).kind,
					true);
		}
		// When a slot is free, the next slot previews the highlighted recruit kind, drawn with
		// false instead of true.
		if (size < BattleScene.maxUnits) {
			BattleScene.drawUnitSlot(graphics, 219 - size * 19 + 2, 24,
					GameCanvas.menuIndex, false);
		}
		resetClip(graphics);
		graphics.drawImage(this.attributeIcon, this.buttonX + 8,
				this.buttonY + 2, 0);
		graphics.drawImage(this.helpButtonImage, this.boxX + 2, this.boxY + 2,
				0);
		graphics.drawImage(this.moneyIcon, this.boxX + 8, this.boxY + 5, 0);
		BattleScene.drawMoney(graphics, 120, this.boxY + 12,
				String.valueOf(BattleScene.money));
		this.drawBars(graphics, this.buttonX + 40, this.buttonY + 5,
				this.recruitStats[GameCanvas.menuIndex][0]);
		this.drawBars(graphics, this.buttonX + 40, this.buttonY + 20,
				this.recruitStats[GameCanvas.menuIndex][1]);
		this.drawBars(graphics, this.buttonX + 40, this.buttonY + 35,
				this.recruitStats[GameCanvas.menuIndex][2]);
		final int length = this.recruitNames.length;
		final int itemWidth = 46;
		final int itemHeight = 48;
		// Recruits form a 3-by-2 grid: index 4 is column 1, row 1, at x = 40 + 9 + 48 = 97 and y =
		// 62 + 30 + 54 = 146.
		for (int row = 0; row < length; ++row) {
			final int x = this.boxX + 9 + 48 * (row % 3);
			final int y = this.boxY + 30 + row / 3 * 54;
			graphics.setClip(x, y, itemWidth, itemHeight);
			graphics.drawImage(this.highlightImage,
					x - ((row == GameCanvas.menuIndex) ? itemWidth : 0), y, 0);
			graphics.drawImage(this.recruitImage, x - row * itemWidth, y, 0);
		}
		// Buying needs both the price and a free slot below maxUnits.
		final boolean affordable = BattleScene.money >= this.recruitPrices[GameCanvas.menuIndex]
				&& GameCanvas.battle.units.size() < BattleScene.maxUnits;
		BattleScene.drawPrice(graphics, this.boxX + 9 + 48
				* (GameCanvas.menuIndex % 3) + 46 - 2, this.boxY + 30 + 54
				* (GameCanvas.menuIndex / 3) + 48 - 8,
				String.valueOf(this.recruitPrices[GameCanvas.menuIndex]),
				affordable);
		if (affordable) {
			this.drawLeftSoftKey(graphics);
		}
		this.drawRightSoftKey(graphics);
	}

	public void updateRecruitShop() {
		// Left and right stop at the grid's ends instead of wrapping, and up and down move by 3
		// between the two rows.
		if (isLeftNav()) {
			if (GameCanvas.menuIndex > 0) {
				--GameCanvas.menuIndex;
			}
		} else if (isRightNav()) {
			if (GameCanvas.menuIndex < this.recruitNames.length - 1) {
				++GameCanvas.menuIndex;
			}
		} else if (isUpNav()) {
			if (GameCanvas.menuIndex > 2) {
				GameCanvas.menuIndex -= 3;
			}
		} else if (isDownNav() && GameCanvas.menuIndex < 3) {
			GameCanvas.menuIndex += 3;
		}
		if (isOkPressed() || isFireNav()) {
			final boolean affordable = BattleScene.money >= this.recruitPrices[GameCanvas.menuIndex]
					&& GameCanvas.battle.units.size() < BattleScene.maxUnits;
			if (affordable) {
				BattleScene.money -= this.recruitPrices[GameCanvas.menuIndex];
				GameCanvas.battle.recruitUnit(GameCanvas.menuIndex);
			}
			// The save runs after every OK press, bought or not.
			this.saveGame();
		} else if (isBackPressed()) {
			// Returns the character select cursor to the recruit entry at index 1.
			GameCanvas.menuIndex = 1;
			this.setScreen(SCREEN_CHARACTER_SELECT);
		}
	}

	public void drawTopLabel(final Graphics graphics, final int level) {
		// Shows one 13-pixel row of the home item sheet as the header, chosen by level.
		graphics.setClip(this.boxX + 10, this.boxY + 6, 49, 13);
		graphics.drawImage(this.homeItemImage, this.boxX + 10, this.boxY + 6
				- level * 13, 0);
		resetClip(graphics);
	}

	public void drawLevelSelect(final Graphics graphics) {
		this.drawBackground(graphics);
		this.drawBottomBar(graphics);
		graphics.drawImage(this.helpButtonImage, this.boxX + 2, this.boxY + 2,
				0);
		this.drawTopLabel(graphics, 0);
		final int lineHeight = 19;
		final int count = this.levelNames.length;
		// The list is centred vertically: (320 - 6 * 19) >> 1 = 103.
		int y = SCREEN_HEIGHT - count * lineHeight >> 1;
		final int x = 55;
		for (int line = 0; line <= count; ++line) {
			graphics.setColor(5063502);
			graphics.drawLine(x, y + line * lineHeight, x + 130 - 1, y + line
					* lineHeight);
			graphics.setColor(2103587);
			graphics.drawLine(x, y + 1 + line * lineHeight, x + 130 - 1, y + 1
					+ line * lineHeight);
		}
		graphics.drawImage(this.cursorImage, x, y + GameCanvas.menuIndex
				* lineHeight, 0);
		final int itemWidth = 37;
		final int itemHeight = 13;
		y += 3;
		final int itemX = SCREEN_WIDTH - itemWidth >> 1;
		for (int item = 0; item < count; ++item) {
			graphics.setClip(itemX, y + item * lineHeight, itemWidth,
					itemHeight);
			if (item == GameCanvas.menuIndex) {
				graphics.drawImage(this.chooseItemImage, itemX, y + item
						* lineHeight - item * itemHeight, 0);
			} else {
				graphics.drawImage(this.chooseItemImage, itemX - itemWidth, y
						+ item * lineHeight - item * itemHeight, 0);
			}
			// Locked rows get a lock drawn 15 pixels left of the label, after resetting the clip
			// so the item clip does not cut it.
			if (item >= BattleScene.unlockedLevels) {
				resetClip(graphics);
				graphics.drawImage(this.lockImage, itemX - 15, y + item
						* lineHeight, 0);
			}
		}
		this.drawLeftSoftKey(graphics);
		this.drawRightSoftKey(graphics);
	}

	public void updateLevelSelect() {
		if (isUpNav()) {
			--GameCanvas.menuIndex;
			// The cursor wraps within the unlocked levels only; with three unlocked, down from 2
			// goes to 0 and up from 0 goes to 2.
			if (GameCanvas.menuIndex < 0) {
				GameCanvas.menuIndex = BattleScene.unlockedLevels - 1;
			}
		} else if (isDownNav()) {
			++GameCanvas.menuIndex;
			if (GameCanvas.menuIndex == BattleScene.unlockedLevels) {
				GameCanvas.menuIndex = 0;
			}
		}
		if (isOkPressed() || isFireNav()) {
			// Both stage fields take the cursor before setScreen starts the level, which reads
			// them.
			BattleScene.selectedStage = GameCanvas.menuIndex;
			BattleScene.selectedIndex = GameCanvas.menuIndex;
			this.setScreen(SCREEN_GAME);
		} else if (isBackPressed()) {
			GameCanvas.menuIndex = 0;
			this.setScreen(SCREEN_CHARACTER_SELECT);
		}
	}

	public void drawGameScreen(final Graphics graphics) {
		fillScreen(graphics, 16777215);
		GameCanvas.battle.drawBattle(graphics);
		// The break icon is hidden while battleState equals 5.
		if (GameCanvas.battle.battleState != 5) {
			this.drawBreakIcon(graphics);
		}
	}

	public void tickGame() {
		GameCanvas.battle.advanceBattle();
	}

	public void updateGame() {
		GameCanvas.battle.updateBattle();
		// The OK soft key pauses the battle into the game menu; isBreak records that the menu came
		// from play.
		if (isOkPressed()) {
			this.setScreen(SCREEN_GAME_MENU);
			this.isBreak = true;
		}
	}

	public void drawBreakIcon(final Graphics graphics) {
		// Anchor 36 is BOTTOM|LEFT; animStep / 5 is 0 or 1, so the icon bobs one pixel every five
		// frames.
		graphics.drawImage(this.breakIcon, 3, 319 - GameCanvas.animStep / 5, 36);
	}

	public void showDialog(final int id) {
		this.dialogId = id;
		if (this.dialogId != -1) {
			this.dialogText = this.dialogMessages[id];
		}
		// Clearing input here stops the rest of the current update from also acting on the key
		// that opened or closed the dialog.
		clearInput();
	}

	public void drawDialog(final Graphics graphics) {
		this.drawButtonBox(graphics);
		if (this.dialogId == 1 || this.dialogId == 2) {
			// The image is centred in the button box with anchor 3, HCENTER|VCENTER.
			graphics.drawImage(
					(this.dialogId == 1) ? this.askNewGameImage
							: this.askQuitImage,
					this.buttonX + this.buttonWidth / 2, this.buttonY
							+ this.buttonHeight / 2, 3);
		} else if (this.dialogId == 3) {
			graphics.drawImage(this.askAbandonImage, this.buttonX
					+ this.buttonWidth / 2, this.buttonY + this.buttonHeight
					/ 2, 3);
		}
		this.drawLeftSoftKey(graphics);
		this.drawRightSoftKey(graphics);
	}

	public void updateDialog() {
		switch (this.dialogId) {
		case 1: {
			if (isFireNav() || isOkPressed()) {
				this.showDialog(-1);
				// SCREEN_EXIT's entry work calls exitGame.
				this.setScreen(SCREEN_EXIT);
			} else if (isBackPressed()) {
				this.showDialog(-1);
			}
			break;
		}
		case 2: {
			if (isFireNav() || isOkPressed()) {
				// Abandoning resets the car and battle, then reloads the last save, so progress
				// since the last save is dropped, and the main menu opens with the cursor at 0.
				GameCanvas.needsReset = false;
				GameCanvas.battle.car.reset();
				GameCanvas.battle.resetBattle();
				this.showDialog(-1);
				GameCanvas.menuIndex = 0;
				this.loadGame();
				this.setScreen(SCREEN_MAIN_MENU);
			} else if (isBackPressed()) {
				this.showDialog(-1);
			}
			break;
		}
		case 3: {
			if (isFireNav() || isOkPressed()) {
				SplashScreen.getInstance().openWebsite();
				exitGame();
			} else if (isBackPressed()) {
				this.showDialog(-1);
			}
			break;
		}
		}
	}

	public static void openGameMenu() {
		// Lets code without a canvas reference pause the game through the single instance.
		GameCanvas.instance.setScreen(SCREEN_GAME_MENU);
	}

	public void drawGameMenu(final Graphics graphics) {
		this.drawBackground(graphics);
		this.drawBottomBar(graphics);
		final int lineHeight = 19;
		final int count = GameCanvas.gameMenuItems.length;
		// Three items centred: (320 - 3 * 19) >> 1 = 131.
		int y = SCREEN_HEIGHT - count * lineHeight >> 1;
		final int x = 55;
		for (int line = 0; line <= count; ++line) {
			graphics.setColor(5063502);
			graphics.drawLine(x, y + line * lineHeight, x + 130 - 1, y + line
					* lineHeight);
			graphics.setColor(2103587);
			graphics.drawLine(x, y + 1 + line * lineHeight, x + 130 - 1, y + 1
					+ line * lineHeight);
		}
		graphics.drawImage(this.cursorImage, x, y + GameCanvas.menuIndex
				* lineHeight, 0);
		final int itemWidth = 49;
		final int itemHeight = 13;
		y += 3;
		final int itemX = SCREEN_WIDTH - itemWidth >> 1;
		for (int item = 0; item < count; ++item) {
			if (item == 0) {
				graphics.setClip(itemX, y + item * lineHeight, itemWidth,
						itemHeight);
				if (item == GameCanvas.menuIndex) {
					graphics.drawImage(this.pauseMenuImage, itemX, y + item
							* lineHeight - item * itemHeight, 0);
				} else {
					graphics.drawImage(this.pauseMenuImage, itemX - itemWidth, y
							+ item * lineHeight - item * itemHeight, 0);
				}
			}
			// Items 1 and 2 take sheet rows 2 and 3 (item + 1), while item 0 takes row 0, so row 1
			// of the pause sheet is never shown here.
			if (item == 1 || item == 2) {
				graphics.setClip(itemX, y + item * lineHeight, itemWidth,
						itemHeight);
				if (item == GameCanvas.menuIndex) {
					graphics.drawImage(this.pauseMenuImage, itemX, y + item
							* lineHeight - (item + 1) * itemHeight, 0);
				} else {
					graphics.drawImage(this.pauseMenuImage, itemX - itemWidth, y
							+ item * lineHeight - (item + 1) * itemHeight, 0);
				}
			}
		}
		this.drawLeftSoftKey(graphics);
		this.drawRightSoftKey(graphics);
	}

	public void updateGameMenu() {
		if (this.dialogId != -1) {
			return;
		}
		// This menu reads the raw game action, so number keys do not move its cursor; right and
		// down step forward, up and left step back, with wrap.
		switch (GameCanvas.gameAction) {
		case RIGHT:
		case DOWN: {
			++GameCanvas.menuIndex;
			if (GameCanvas.menuIndex > GameCanvas.gameMenuItems.length - 1) {
				GameCanvas.menuIndex = 0;
			}
			break;
		}
		case UP:
		case LEFT: {
			--GameCanvas.menuIndex;
			if (GameCanvas.menuIndex < 0) {
				GameCanvas.menuIndex = GameCanvas.gameMenuItems.length - 1;
			}
			break;
		}
		}
		if (isOkPressed() || isFireNav()) {
			switch (GameCanvas.menuIndex) {
			case 0: {
				// Resuming sets screen directly so setScreen does not restart the level.
				GameCanvas.screen = SCREEN_GAME;
				this.isBreak = false;
				break;
			}
			case 1: {
				// The help screen pops this id on back and returns here.
				this.screenHistory.push(new Integer(SCREEN_GAME_MENU));
				this.setScreen(SCREEN_HELP_MENU);
				break;
			}
			case 2: {
				this.showDialog(2);
				this.isBreak = false;
				break;
			}
			}
		} else if (isBackPressed()) {
			GameCanvas.menuIndex = 0;
			// Back also resumes play and resets the cursor to the first item.
			GameCanvas.screen = SCREEN_GAME;
			this.isBreak = false;
		}
	}

	public void drawConfirmScreen(final Graphics graphics) {
		fillScreen(graphics, 0);
		// Anchor 3 centres the title; yes is anchored BOTTOM|LEFT (36) and no BOTTOM|RIGHT (40) at
		// the bottom corners.
		graphics.drawImage(this.soundTitleImage, 120, 160, 3);
		graphics.drawImage(this.yesButton, 0, GameCanvas.SCREEN_HEIGHT, 36);
		graphics.drawImage(this.noButton, GameCanvas.SCREEN_WIDTH,
				GameCanvas.SCREEN_HEIGHT, 40);
	}

	public void updateConfirmScreen() {
	}

	public void refillPools() {
		this.numberPool.removeAllElements();
		this.specialPool.removeAllElements();
		// Main pool holds 1 to 33 and special pool 1 to 16, rebuilt before each draw.
		for (int i = 1; i < 34; ++i) {
			this.numberPool.addElement(new Integer(i));
		}
		for (int i = 1; i < 17; ++i) {
			this.specialPool.addElement(new Integer(i));
		}
	}

	public void pickLotteryNumbers() {
		this.refillPools();
		for (int i = 0; i < this.drawnNumbers.length; ++i) {
			// Picking a random index and removing it draws without replacement; the first pick
			// chooses from 0..32, the next from 0..31.
			final int index = randomRange(0, this.numberPool.size() - 1);
			this.drawnNumbers[i] = ((Integer) this.numberPool.elementAt(index)).intValue();
			this.numberPool.removeElementAt(index);
		}
		for (int i = 0; i < this.drawnSpecials.length; ++i) {
			final int index = randomRange(0, this.specialPool.size() - 1);
			this.drawnSpecials[i] = ((Integer) this.specialPool.elementAt(index)).intValue();
			this.specialPool.removeElementAt(index);
		}
	}

	public void drawPickedNumbers(final Graphics graphics) {
		// Main numbers in red (0xFF0000), specials in blue (255), continuing along the same row at
		// 20-pixel spacing, so the first special sits at x = 10 + 20 * 7 = 150.
		graphics.setColor(16711680);
		for (int i = 0; i < this.drawnNumbers.length; ++i) {
			graphics.drawString(String.valueOf(this.drawnNumbers[i]),
					10 + 20 * i, 10, 0);
		}
		graphics.setColor(255);
		for (int i = 0; i < this.drawnSpecials.length; ++i) {
			graphics.drawString(String.valueOf(this.drawnSpecials[i]),
					10 + 20 * (this.drawnNumbers.length + i), 10, 0);
		}
	}

	public void drawSettingsMenu(final Graphics graphics) {
		this.drawBackground(graphics);
		this.drawBottomBar(graphics);
		this.drawButtonBox(graphics);
		if (GameCanvas.menuIndex == 0) {
			// The status image depends on whether a save exists and whether settings was opened
			// from the main menu; each image is centred in the button box by its own size, such as
			// (142 - 79) / 2 for the clear image.
			if (GameCanvas.hasSaveData) {
				if (GameCanvas.newGameConfirmed) {
					graphics.drawImage(this.clearImage, this.buttonX
							+ (this.buttonWidth - 79) / 2, this.buttonY
							+ (this.buttonHeight - 29) / 2, 0);
				} else {
					graphics.drawImage(this.noClearImage, this.buttonX
							+ (this.buttonWidth - 109) / 2, this.buttonY
							+ (this.buttonHeight - 13) / 2, 0);
				}
			} else {
				graphics.drawImage(this.noSaveImage, this.buttonX
						+ (this.buttonWidth - 47) / 2, this.buttonY
						+ (this.buttonHeight - 11) / 2, 0);
			}
		}
		final int lineHeight = 19;
		final int count = 1;
		// Only one row is shown; its label always comes from sheet row 1, and here the selected
		// state uses column 1.
		int y = SCREEN_HEIGHT - count * lineHeight >> 1;
		final int x = 55;
		for (int line = 0; line <= count; ++line) {
			graphics.setColor(5063502);
			graphics.drawLine(x, y + line * lineHeight, x + 130 - 1, y + line
					* lineHeight);
			graphics.setColor(2103587);
			graphics.drawLine(x, y + 1 + line * lineHeight, x + 130 - 1, y + 1
					+ line * lineHeight);
		}
		graphics.drawImage(this.cursorImage, x, y + GameCanvas.menuIndex
				* lineHeight, 0);
		final int itemWidth = 49;
		final int itemHeight = 13;
		y += 3;
		final int itemX = SCREEN_WIDTH - itemWidth >> 1;
		for (int i = 0; i < count; ++i) {
			graphics.setClip(itemX, y + i * lineHeight, itemWidth, itemHeight);
			if (i == GameCanvas.menuIndex) {
				graphics.drawImage(this.settingsItemImage, itemX - itemWidth, y
						+ i * lineHeight - 1 * itemHeight, 0);
			} else {
				graphics.drawImage(this.settingsItemImage, itemX, y + i
						* lineHeight - 1 * itemHeight, 0);
			}
		}
		this.drawRightSoftKey(graphics);
	}

	public void updateSettingsMenu() {
		if (GameCanvas.menuIndex == 0) {
			// The pound key clears the save, but only when a save exists and settings was opened
			// from the main menu.
			if (isHashPressed() && GameCanvas.newGameConfirmed
					&& GameCanvas.hasSaveData) {
				this.clearSaveData();
			}
			if (isBackPressed()) {
				System.out
						.println(new StringBuffer().append("isbreak = ")
								.append(this.isBreak).toString());
				// Picks the cursor for the screen returned to: 2 lands on the main menu's settings
				// entry, 1 when the menu was reached from play.
				if (!this.isBreak) {
					GameCanvas.menuIndex = 2;
				}
				if (this.isBreak) {
					GameCanvas.menuIndex = 1;
				}
				this.setScreen(((Integer) this.screenHistory.pop()).byteValue());
			}
		}
	}

	public void drawInfoScreen(final Graphics graphics) {
		this.drawBackground(graphics);
		this.drawBottomBar(graphics);
		graphics.setColor(0);
		// The about page occupies a 168-pixel-tall area at (46, 72).
		drawTextPage(graphics, this.aboutLines, 46, 72, 168);
		this.drawRightSoftKey(graphics);
	}

	public void updateInfoScreen() {
		if (isUpNav()) {
			scrollUp();
		} else if (isDownNav()) {
			scrollDown();
		} else if (isBackPressed()) {
			this.setScreen(SCREEN_MAIN_MENU);
		}
	}

	public void drawHelpScreen(final Graphics graphics) {
		this.drawBackground(graphics);
		this.drawBottomBar(graphics);
		graphics.drawImage(this.helpButtonImage, this.boxX + 2, this.boxY + 2,
				0);
		// The tab highlight steps 52 pixels per tab, with one extra pixel for the third tab.
		graphics.drawImage(this.helpTabImage, this.boxX + 2 + 52
				* this.helpTab
				+ ((this.helpTab == 2) ? 1 : 0), this.boxY + 2, 0);
		for (int i = 0; i < this.helpTabNames.length; ++i) {
			// Tab labels come from a sheet with one 13-pixel row per tab and two 25-pixel columns;
			// the current tab shows column 1.
			graphics.setClip(this.boxX + 16 + 52 * i, this.boxY + 6, 25, 13);
			graphics.drawImage(this.helpItemImage, this.boxX + 16 + 52 * i
					- ((this.helpTab == i) ? 25 : 0), this.boxY + 6 - i
					* 13, 0);
		}
		resetClip(graphics);
		switch (this.helpTab) {
		case 0: {
			this.drawIntroTab(graphics);
			break;
		}
		case 1: {
			this.drawRulesTab(graphics);
			break;
		}
		case 2: {
			this.drawControlsTab(graphics);
			break;
		}
		}
		this.drawRightSoftKey(graphics);
	}

	public void updateHelpScreen() {
		if (isLeftNav()) {
			// Changing tab resets scrolling, since each tab has its own line count.
			scrollOffset = 0;
			--this.helpTab;
			if (this.helpTab < 0) {
				this.helpTab = this.helpTabNames.length - 1;
			}
		} else if (isRightNav()) {
			scrollOffset = 0;
			++this.helpTab;
			if (this.helpTab == this.helpTabNames.length) {
				this.helpTab = 0;
			}
		} else if (isUpNav()) {
			scrollUp();
		} else if (isDownNav()) {
			scrollDown();
		}
		if (isBackPressed()) {
			// Returns to whichever menu pushed its id before opening help, the main menu or the
			// game menu.
			this.setScreen(((Integer) this.screenHistory.pop()).byteValue());
		}
	}

	public void drawIntroTab(final Graphics graphics) {
		drawScrollText(graphics, this.introLines, 46, 93, 147);
	}

	public void drawRulesTab(final Graphics graphics) {
		drawScrollText(graphics, this.rulesLines, 46, 93, 147);
	}

	public void drawControlsTab(final Graphics graphics) {
		drawScrollText(graphics, this.controlsLines, 46, 93, 147);
	}

	public void drawCoverScreen(final Graphics graphics) {
		fillScreen(graphics, 0);
		this.coverSprite.draw(graphics, 120, 150, 0, false);
		resetClip(graphics);
		graphics.drawImage(this.coverTitleImage, 120, 90, 17);
		// drawRGB with processAlpha true lets the alpha written by fadeCoverPixels take effect.
		graphics.drawRGB(this.coverPixels, 0, this.coverImage.getWidth(), 24,
				40, this.coverImage.getWidth(), this.coverImage.getHeight(),
				true);
		// Each frame lowers alpha by 2 and rewrites the pixels; the sequence is 253, 251, ... 1,
		// then clamps at 0 and stops.
		if (this.coverAlpha > 0) {
			this.coverAlpha -= 2;
			if (this.coverAlpha < 0) {
				this.coverAlpha = 0;
			}
			this.fadeCoverPixels(this.coverPixels, this.coverAlpha);
		}
		graphics.drawImage(this.anyKeyImage, 120,
				GameCanvas.SCREEN_HEIGHT - 12, 33);
		graphics.drawImage(this.copyrightImage, 120, GameCanvas.SCREEN_HEIGHT,
				33);
	}

	// Replaces the alpha channel of every pixel with the given alpha.
	public void fadeCoverPixels(final int[] pixels, final int alpha) {
		// For alpha 253 the top byte becomes 0xFD; masking with 0xFFFFFF first drops the old alpha
		// so the OR does not mix with it.
		final int alphaBits = alpha << 24;
		for (int i = 0; i < pixels.length; ++i) {
			pixels[i] &= 0xFFFFFF;
			pixels[i] |= alphaBits;
		}
	}

	public void updateCoverFrame() {
		this.coverSprite.update(GameCanvas.needsReset);
	}

	public void updateCoverScreen() {
		// Any key leaves the cover; its images and pixel copy are released and collected before
		// the main menu opens.
		if (GameCanvas.keyCode != 0) {
			this.coverSprite = null;
			this.coverTitleImage = null;
			this.copyrightImage = null;
			this.anyKeyImage = null;
			this.coverImage = null;
			this.coverPixels = null;
			System.gc();
			this.setScreen(SCREEN_MAIN_MENU);
		}
	}

	public void drawSplashScreen(final Graphics graphics) {
		// advanceFrame already incremented frameTick earlier in the same paint, so this phase
		// timer moves about two ticks per frame: phase 0 ends after frameTick passes 20, phase 1
		// after it passes 53, then the confirm screen opens.
		++GameCanvas.frameTick;
		if (GameCanvas.splashPhase == 0) {
			if (GameCanvas.frameTick > 20) {
				GameCanvas.frameTick = 0;
				GameCanvas.splashPhase = 1;
			}
		} else if (GameCanvas.frameTick > 53) {
			GameCanvas.frameTick = 0;
			this.setScreen(SCREEN_CONFIRM);
		}
	}

	public static void setKeyCode(final int code) {
		GameCanvas.keyCode = code;
	}

	public static void setKeyBits(final short bits) {
		GameCanvas.keyBits = bits;
	}

	public static boolean isOkPressed() {
		// One-shot check: true only in the frame the key was pressed, since clearInput zeroes
		// keyCode after each paint.
		return GameCanvas.keyCode == OK_KEY_CODE;
	}

	public static boolean isBackPressed() {
		return GameCanvas.keyCode == BACK_KEY_CODE;
	}

	public static boolean isKey0Pressed() {
		// KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND are Canvas constants equal to the character
		// codes of those keys.
		return GameCanvas.keyCode == KEY_NUM0;
	}

	public static boolean isKey1Pressed() {
		return GameCanvas.keyCode == KEY_NUM1;
	}

	public static boolean isKey2Pressed() {
		return GameCanvas.keyCode == KEY_NUM2;
	}

	public static boolean isKey3Pressed() {
		return GameCanvas.keyCode == KEY_NUM3;
	}

	public static boolean isKey4Pressed() {
		return GameCanvas.keyCode == KEY_NUM4;
	}

	public static boolean isKey5Pressed() {
		return GameCanvas.keyCode == KEY_NUM5;
	}

	public static boolean isKey6Pressed() {
		return GameCanvas.keyCode == KEY_NUM6;
	}

	public static boolean isKey7Pressed() {
		return GameCanvas.keyCode == KEY_NUM7;
	}

	public static boolean isKey8Pressed() {
		return GameCanvas.keyCode == KEY_NUM8;
	}

	public static boolean isKey9Pressed() {
		return GameCanvas.keyCode == KEY_NUM9;
	}

	public static boolean isStarPressed() {
		return GameCanvas.keyCode == KEY_STAR;
	}

	public static boolean isHashPressed() {
		return GameCanvas.keyCode == KEY_POUND;
	}

	/**
	 * The nav checks accept either the game action or the matching number key.
	 */
	public static boolean isUpNav() {
		return GameCanvas.gameAction == UP || isKey2Pressed();
	}

	public static boolean isDownNav() {
		return GameCanvas.gameAction == DOWN || isKey8Pressed();
	}

	public static boolean isLeftNav() {
		return GameCanvas.gameAction == LEFT || isKey4Pressed();
	}

	public static boolean isRightNav() {
		return GameCanvas.gameAction == RIGHT || isKey6Pressed();
	}

	public static boolean isFireNav() {
		return GameCanvas.gameAction == FIRE || isKey5Pressed();
	}

	/**
	 * Held checks read keyBits, which stay set from press until release and survive clearInput.
	 */
	public static boolean isUpHeld() {
		return (GameCanvas.keyBits & KEY_UP) != 0x0;
	}

	public static boolean isDownHeld() {
		return (GameCanvas.keyBits & KEY_DOWN) != 0x0;
	}

	public static boolean isLeftHeld() {
		return (GameCanvas.keyBits & KEY_LEFT) != 0x0;
	}

	public static boolean isRightHeld() {
		return (GameCanvas.keyBits & KEY_RIGHT) != 0x0;
	}

	public static boolean isFireHeld() {
		return (GameCanvas.keyBits & KEY_FIRE) != 0x0;
	}

	public static boolean isLeftAction() {
		// actionState holds a single KEY_* value, so these checks use equality, and more than one
		// can never be true at once.
		return GameCanvas.actionState == KEY_LEFT;
	}

	public static boolean isRightAction() {
		return GameCanvas.actionState == KEY_RIGHT;
	}

	public static boolean isUpAction() {
		return GameCanvas.actionState == KEY_UP;
	}

	public static boolean isDownAction() {
		return GameCanvas.actionState == KEY_DOWN;
	}

	public static boolean isFireAction() {
		return GameCanvas.actionState == KEY_FIRE;
	}

	public static boolean isUpRepeated() {
		// True only for a press within 300 ms of a press with the same game action, as flagged in
		// keyPressed.
		return GameCanvas.repeatedKey && isUpNav();
	}

	public static boolean isDownRepeated() {
		return GameCanvas.repeatedKey && isDownNav();
	}

	public static boolean isLeftRepeated() {
		return GameCanvas.repeatedKey && isLeftNav();
	}

	public static boolean isRightRepeated() {
		return GameCanvas.repeatedKey && isRightNav();
	}

	public static void clearInput() {
		// keyBits is left alone so held directions carry over between frames.
		GameCanvas.actionState = 0;
		GameCanvas.gameAction = 0;
		GameCanvas.keyCode = 0;
	}

	public static boolean hasKeyPressed() {
		return GameCanvas.keyCode != 0;
	}

	/**
	 * This clears the held bit that keyPressed set for the same action. It returns early when no
	 * bits are held.
	 */
	protected void keyReleased(final int key) {
		if (GameCanvas.keyBits == 0) {
			return;
		}
		switch (this.getGameAction(key)) {
		case RIGHT: {
			GameCanvas.keyBits &= ~KEY_RIGHT;
			break;
		}
		case LEFT: {
			GameCanvas.keyBits &= ~KEY_LEFT;
			break;
		}
		case DOWN: {
			GameCanvas.keyBits &= ~KEY_DOWN;
			break;
		}
		case UP: {
			GameCanvas.keyBits &= ~KEY_UP;
			break;
		}
		case FIRE: {
			GameCanvas.keyBits &= ~KEY_FIRE;
			// Releasing fire also records KEY_FIRE in actionState, which isFireAction sees until
			// the next clearInput.
			GameCanvas.actionState = KEY_FIRE;
			break;
		}
		}
	}

	public void run() {
		// Canvas.repaint only queues a paint request, so frameTimeMs is usually small and the
		// sleep stays near 60 ms; the loop ends once exitGame sets exiting.
		while (!GameCanvas.exiting) {
			final long start = System.currentTimeMillis();
			this.repaint();
			GameCanvas.frameTimeMs = System.currentTimeMillis() - start;
			try {
				Thread.sleep((GameCanvas.frameTimeMs < frameMillis) ? (frameMillis - GameCanvas.frameTimeMs)
						: frameMillis);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void drawLeftSoftKey(final Graphics graphics) {
		// Callers often leave a narrow clip set, so it is reset before drawing the soft key images
		// at the bottom corners.
		resetClip(graphics);
		graphics.drawImage(this.leftSoftKeyImage, 2, 318, 36);
	}

	public void drawRightSoftKey(final Graphics graphics) {
		resetClip(graphics);
		graphics.drawImage(this.rightSoftKeyImage, 238, 318, 40);
	}

	public static void exitGame() {
		// Stops the frame loop before asking the application holder to quit.
		GameCanvas.exiting = true;
		AppHolder.quitApp();
	}

	public void drawSkipHint(final Graphics graphics) {
		graphics.setColor(0);
		// A black strip one font height tall along the bottom, with white lines on its top edge
		// and on the last pixel row, and the hint anchored BOTTOM|HCENTER.
		graphics.fillRect(0, SCREEN_HEIGHT - fontHeight(), GameCanvas.SCREEN_WIDTH, fontHeight());
		graphics.setColor(16777215);
		graphics.drawLine(0, SCREEN_HEIGHT - fontHeight(),
				GameCanvas.SCREEN_WIDTH, SCREEN_HEIGHT - fontHeight());
		graphics.drawLine(0, 319, GameCanvas.SCREEN_WIDTH - 1, 319);
		graphics.drawString(skipHint, 120, 320, 33);
	}

	public void drawPausedNotice(final Graphics graphics) {
		graphics.setColor(65535);
		// Cyan (0x00FFFF) text, centred horizontally and placed at (320 - font height) >> 1.
		graphics.drawString("暂停中", 120, SCREEN_HEIGHT - fontHeight() >> 1, 17);
		this.drawSkipHint(graphics);
	}

	protected void hideNotify() {
		// When the canvas is hidden during play, the game switches to the pause menu.
		if (GameCanvas.screen == SCREEN_GAME) {
			this.setScreen(SCREEN_GAME_MENU);
		}
	}

	protected void showNotify() {
		if (GameCanvas.notifyFlag) {
		}
		// Input recorded before the canvas was hidden is discarded on return.
		clearInput();
	}

	public static boolean rectsOverlap(final int x, final int y, final int w,
			final int h, final int x2, final int y2, final int w2, final int h2) {
		// Uses >=, so rectangles that only touch edges count as overlapping: (0, 0, 10, 10) and
		// (10, 0, 5, 5) give 0 + 10 >= 10 and return true.
		if (x + w >= x2 && y + h >= y2 && x2 + w2 >= x && y2 + h2 >= y) {
			return true;
		}
		return false;
	}

	public static boolean rectInside(final int x, final int y, final int w,
			final int h, final int x2, final int y2, final int w2, final int h2) {
		// True when the first rectangle lies wholly within the second, edges included.
		if (x >= x2 && y >= y2 && x + w <= x2 + w2 && y + h <= y2 + h2) {
			return true;
		}
		return false;
	}

	public static boolean isOnScreen(final int x, final int y, final int w,
			final int h) {
		if (rectsOverlap(x, y, w, h, 0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT)) {
			return true;
		}
		return false;
	}

	static void startShake(final int duration) {
		GameCanvas.shaking = true;
		GameCanvas.shakeStep = 0;
		GameCanvas.shakeDuration = duration;
		// Each axis gets a fixed offset in [-duration, duration]; duration 3 gives offsets from -3
		// to 3.
		GameCanvas.shakeX = randomRange(-GameCanvas.shakeDuration,
				GameCanvas.shakeDuration);
		GameCanvas.shakeY = randomRange(-GameCanvas.shakeDuration,
				GameCanvas.shakeDuration);
	}

	void applyShake(final Graphics graphics) {
		if (!GameCanvas.shaking) {
			return;
		}
		graphics.setColor(0);
		// The black fill reaches 5 pixels past each edge so the strip uncovered by the translation
		// is black.
		graphics.fillRect(-5, -5, 250, 330);
		// The sign alternates every frame, so the image jumps between +offset and -offset.
		if (GameCanvas.shakeStep % 2 == 0) {
			graphics.translate(GameCanvas.shakeX, GameCanvas.shakeY);
		} else {
			graphics.translate(-GameCanvas.shakeX, -GameCanvas.shakeY);
		}
		++GameCanvas.shakeStep;
		if (GameCanvas.shakeStep == GameCanvas.shakeDuration) {
			GameCanvas.shaking = false;
		}
	}

	public static final void fillScreen(final Graphics graphics,
			final int color) {
		graphics.setColor(color);
		// The clip is reset first so the whole screen is filled whatever clip was left set.
		resetClip(graphics);
		graphics.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
	}

	public static final void resetClip(final Graphics graphics) {
		graphics.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
	}

	public static final Image loadImage(final String path) {
		Image image = null;
		try {
			// A failed load is logged and returns null, which the caller then stores as the image.
			image = Image.createImage(path);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return image;
	}

	public static final void releaseImage(Image image) {
		image = null;
	}

	public static final int imageWidth(final Image image) {
		return image.getWidth();
	}

	public static final int imageHeight(final Image image) {
		return image.getHeight();
	}

	public static final int textWidth(final String text) {
		return GameCanvas.smallFont.stringWidth(text);
	}

	public static final int fontHeight() {
		return GameCanvas.smallFont.getHeight();
	}

	public static int absValue(final int value) {
		return (value < 0) ? (-value) : value;
	}

	public static int randomRange(final int min, final int max) {
		// nextInt() % n lies in -(n - 1)..n - 1, and its absolute value in 0..n - 1; for min -3
		// and max 3, n = 7, giving results from -3 to 3.
		return min + absValue(GameCanvas.random.nextInt() % (max - min + 1));
	}

	public static final boolean rollPercent(final int percent) {
		// randomRange(0, 100) yields one of 101 values, so percent 30 is true for 31 of them.
		if (randomRange(0, 100) <= percent) {
			return true;
		}
		return false;
	}

	public static void drawWrappedText(final Graphics graphics,
			final String text, final int x, final int y, final int width) {
		int offsetX = 0;
		int line = 0;
		for (int index = 0; index < text.length(); ++index) {
			// Draws one character at a time and moves to the next line once the remaining width is
			// narrower than the character just drawn; newline characters are drawn like any other.
			graphics.drawChar(text.charAt(index), x + offsetX, y + line
					* fontHeight(), 0);
			offsetX += GameCanvas.smallFont.charWidth(text.charAt(index));
			if (offsetX > width - GameCanvas.smallFont.charWidth(text.charAt(index))) {
				offsetX = 0;
				++line;
			}
		}
	}

	// Splits text into lines that fit the given pixel width, breaking at newlines.
	public static String[] wrapText(final String text, final int width) {
		int lineWidth = 0;
		int lineStart = 0;
		int pos = 0;
		final int length = text.length();
		// The initial capacity is only an estimate of the line count; the Vector grows by 4 as
		// needed.
		final Vector vector = new Vector(GameCanvas.smallFont
				.stringWidth(text)
				/ width, 4);
		while (pos < length) {
			// Takes characters until a newline or until the next character would pass the width;
			// with 12-pixel characters and width 144, twelve fit and the thirteenth stops the
			// line.
			while (pos < length) {
				final char ch = text.charAt(pos);
				if (ch == '\n') {
					break;
				}
				final int charW = GameCanvas.smallFont.charWidth(ch);
				if (lineWidth + charW > width) {
					break;
				}
				lineWidth += charW;
				++pos;
			}
			boolean needsBreak = false;
			// A line that stopped at a space or newline consumes that character, so it starts
			// neither line; any other character is kept for the next line, which is why pos is
			// stepped back below.
			if (pos < length) {
				switch (text.charAt(pos)) {
				case ' ':
				case '\n': {
					break;
				}
				default: {
					needsBreak = true;
					break;
				}
				}
			}
			// Two newlines in a row give an empty line, and an empty text gives an empty array
			// because the outer loop never runs.
			vector.addElement((pos > lineStart) ? text.substring(lineStart, pos) : "");
			++pos;
			lineStart = pos;
			if (needsBreak) {
				--lineStart;
				--pos;
				lineWidth = 0;
			} else {
				lineWidth = 0;
			}
		}
		final String[] lines = new String[vector.size()];
		for (int index = 0; index < vector.size(); ++index) {
			lines[index] = vector.elementAt(index).toString();
		}
		return lines;
	}

	public static void drawTextPage(final Graphics graphics,
			final String[] lines, final int x, final int y, final int height) {
		// visibleLines is how many lines fit the height, and scrollMax is how far the page can
		// scroll; with a 16-pixel font, height 168 fits 10 lines, so 14 lines give scrollMax 4.
		final int visibleLines = height / fontHeight();
		final int shown = (visibleLines > lines.length) ? lines.length
				: visibleLines;
		GameCanvas.scrollMax = ((lines.length > visibleLines) ? (lines.length - visibleLines)
				: 0);
		graphics.setColor(10658722);
		for (int line = 0; line < shown; ++line) {
			final int index = line + GameCanvas.scrollOffset;
			// The first three lines of the text are centred at x = 120 with anchor TOP|HCENTER;
			// the rest are drawn left-aligned at x.
			if (index == 0 || index == 1 || index == 2) {
				graphics.drawString(lines[index], 120,
						y + line * fontHeight(), 17);
			} else {
				graphics.drawString(lines[index], x, y + line * fontHeight(), 0);
			}
		}
		final int barWidth = 5;
		final int barX = x + GameCanvas.TEXT_WRAP_WIDTH + 1;
		final int barY = y;
		// The track is split into scrollMax + 1 equal steps: height 168 with scrollMax 4 gives a
		// 33-pixel thumb on a 165-pixel track, and offset 2 puts the thumb 66 pixels down.
		final int thumbHeight = height / (GameCanvas.scrollMax + 1);
		final int trackHeight = thumbHeight * (GameCanvas.scrollMax + 1);
		final int thumbY = barY + GameCanvas.scrollOffset * thumbHeight;
		// When everything fits there is nothing to scroll and no bar is drawn.
		if (GameCanvas.scrollMax == 0) {
			return;
		}
		graphics.setColor(9803157);
		graphics.fillRect(barX, barY, barWidth - 1, trackHeight - 1);
		graphics.setColor(4815243);
		graphics.fillRect(barX, thumbY, barWidth - 1, thumbHeight - 1);
		graphics.setColor(0);
		graphics.drawRect(barX, barY, barWidth - 1, trackHeight - 1);
	}

	public static void drawScrollText(final Graphics graphics,
			final String[] lines, final int x, final int y, final int height) {
		// Same layout and scroll bar as drawTextPage, with every line left-aligned.
		final int visibleLines = height / fontHeight();
		final int shown = (visibleLines > lines.length) ? lines.length
				: visibleLines;
		GameCanvas.scrollMax = ((lines.length > visibleLines) ? (lines.length - visibleLines)
				: 0);
		graphics.setColor(10658722);
		for (int line = 0; line < shown; ++line) {
			final int index = line + GameCanvas.scrollOffset;
			graphics.drawString(lines[index], x, y + line * fontHeight(), 0);
		}
		final int barWidth = 5;
		final int barX = x + GameCanvas.TEXT_WRAP_WIDTH + 1;
		final int barY = y;
		final int thumbHeight = height / (GameCanvas.scrollMax + 1);
		final int trackHeight = thumbHeight * (GameCanvas.scrollMax + 1);
		final int thumbY = barY + GameCanvas.scrollOffset * thumbHeight;
		if (GameCanvas.scrollMax == 0) {
			return;
		}
		graphics.setColor(9803157);
		graphics.fillRect(barX, barY, barWidth - 1, trackHeight - 1);
		graphics.setColor(4815243);
		graphics.fillRect(barX, thumbY, barWidth - 1, thumbHeight - 1);
		graphics.setColor(0);
		graphics.drawRect(barX, barY, barWidth - 1, trackHeight - 1);
	}

	public static void scrollDown() {
		// Clamped to the scrollMax computed by the most recent page draw.
		if (GameCanvas.scrollOffset < GameCanvas.scrollMax) {
			++GameCanvas.scrollOffset;
		}
	}

	public static void scrollUp() {
		if (GameCanvas.scrollOffset > 0) {
			--GameCanvas.scrollOffset;
		}
	}

	public static void drawGradientRect(final Graphics graphics, final int x,
			final int y, final int width, final int height,
			final int startColor, final int endColor) {
		final int r1 = startColor >> 16 & 0xFF;
		final int g1 = startColor >> 8 & 0xFF;
		final int b1 = startColor & 0xFF;
		final int r2 = endColor >> 16 & 0xFF;
		final int g2 = endColor >> 8 & 0xFF;
		final int b2 = endColor & 0xFF;
		final int dr = r1 - r2;
		final int dg = g1 - g2;
		final int db = b1 - b2;
		graphics.setClip(x, y, width, height);
		for (int row = y; row < y + height; ++row) {
			// Each row steps linearly from the start color toward the end color; red 255 to 0 over
			// 4 rows gives 255, 192, 128, 64, so the last row stops one step short of the end
			// color.
			final int cr = r1 - dr * (row - y) / height;
			final int cg = g1 - dg * (row - y) / height;
			final int cb = b1 - db * (row - y) / height;
			graphics.setColor((cr < 0) ? 0 : cr, (cg < 0) ? 0 : cg,
					(cb < 0) ? 0 : cb);
			graphics.drawLine(x, row, x + width, row);
		}
		resetClip(graphics);
		graphics.setColor(0);
		// The one-pixel outline is drawn after the clip reset so it is not clipped.
		graphics.drawRect(x, y, width - 1, height - 1);
	}

	// Sine of an angle in degrees, scaled by 1000.
	public static int sinScaled(int angle) {
		final int[] table = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174,
				191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375,
				391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559,
				574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731,
				743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866,
				875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956,
				961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 997,
				998, 999, 999, 1000 };
		// Angles above 360 are reduced first; the table covers 0 to 90 degrees and the other
		// quadrants fold onto it.
		if (angle > 360) {
			angle %= 360;
		}
		if (angle >= 0 && angle <= 90) {
			return table[angle];
		}
		if (angle > 90 && angle <= 180) {
			// Second quadrant mirrors the first: 120 degrees reads table[60].
			return table[180 - angle];
		}
		if (angle > 180 && angle <= 270) {
			// Third quadrant is the negated first: 200 degrees returns -table[20].
			return -table[angle - 180];
		}
		return -table[360 - angle];
	}

	// Cosine of an angle in degrees, scaled by 1000.
	public static int cosScaled(final int angle) {
		// Uses cos(a) = sin(a + 90): 300 becomes 390, reduced to 30, reading table[30].
		final int shifted = angle + 90;
		if (shifted > 360) {
			return sinScaled(shifted % 360);
		}
		return sinScaled(shifted);
	}

	public void clearSaveData() {
		try {
			// Because the delete comes first, if it throws, none of the resets below run.
			RecordStore.deleteRecordStore(RECORD_STORE_NAME);
			BattleScene.money = BattleScene.DEFAULT_MONEY;
			BattleScene.maxUnits = BattleScene.DEFAULT_MAX_UNITS;
			BattleScene.unlockedLevels = BattleScene.DEFAULT_UNLOCKED_LEVELS;
			BattleScene.maxHealth = BattleScene.DEFAULT_MAX_HEALTH;
			BattleScene.reviveCount = BattleScene.DEFAULT_REVIVE_COUNT;
			GameCanvas.battle.car.health = BattleScene.maxHealth;
			GameCanvas.battle.units.removeAllElements();
			this.hasSaveData = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean saveGame() {
		try {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(stream);
			RecordStore store = null;
			store = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
			// Record layout: money, max units, unlocked levels, max health, revive count, car
			// health and unit count, then a kind and hp pair per unit, all 4-byte ints; two units
			// make 28 + 16 = 44 bytes. loadGame reads them back in this same order.
			out.writeInt(BattleScene.money);
			out.writeInt(BattleScene.maxUnits);
			out.writeInt(BattleScene.unlockedLevels);
			out.writeInt(BattleScene.maxHealth);
			out.writeInt(BattleScene.reviveCount);
			out.writeInt(GameCanvas.battle.car.health);
			out.writeInt(GameCanvas.battle.units.size());
			for (int i = 0; i < GameCanvas.battle.units.size(); ++i) {
				out.writeInt(((BattleUnit) GameCanvas.battle.units.elementAt(i)).kind);
				out.writeInt(((BattleUnit) GameCanvas.battle.units.elementAt(i)).hp);
			}
			this.hasSaveData = true;
			final byte[] recordBytes = stream.toByteArray();
			// The store keeps one record: the first save adds it, which in a fresh store gets id
			// 1, and later saves overwrite record 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(recordBytes, 0, recordBytes.length);
			} else {
				store.setRecord(1, recordBytes, 0, recordBytes.length);
			}
			store.closeRecordStore();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public boolean loadGame() {
		// Units are cleared first so addUnit rebuilds the list from the record instead of
		// appending to the current one.
		GameCanvas.battle.units.removeAllElements();
		try {
			RecordStore store = null;
			// Opening with create true makes an empty store when none exists, which then takes the
			// defaults branch and returns false.
			store = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
			if (store.getNumRecords() == 0) {
				BattleScene.money = BattleScene.DEFAULT_MONEY;
				BattleScene.maxUnits = BattleScene.DEFAULT_MAX_UNITS;
				BattleScene.unlockedLevels = BattleScene.DEFAULT_UNLOCKED_LEVELS;
				BattleScene.maxHealth = BattleScene.DEFAULT_MAX_HEALTH;
				BattleScene.reviveCount = BattleScene.DEFAULT_REVIVE_COUNT;
				GameCanvas.battle.car.health = BattleScene.maxHealth;
				store.closeRecordStore();
				return false;
			}
			final ByteArrayInputStream stream = new ByteArrayInputStream(
					store.getRecord(1));
			final DataInputStream dataIn = new DataInputStream(stream);
			BattleScene.money = dataIn.readInt();
			BattleScene.maxUnits = dataIn.readInt();
			BattleScene.unlockedLevels = dataIn.readInt();
			BattleScene.maxHealth = dataIn.readInt();
			BattleScene.reviveCount = dataIn.readInt();
			GameCanvas.battle.car.health = dataIn.readInt();
			final int unitCount = dataIn.readInt();
			for (int i = 0; i < unitCount; ++i) {
				// Each unit's kind is read before its hp, matching the order saveGame writes them.
				GameCanvas.battle.addUnit(dataIn.readInt(), dataIn.readInt());
			}
			store.closeRecordStore();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public void playerUpdate(final Player player, final String event,
			final Object data) {
	}
}
