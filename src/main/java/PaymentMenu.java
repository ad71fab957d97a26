/*
 * Runs the payment screen for three items, chosen by selected. The constructor resets state and
 * then loads saved purchases from the record store. initLayout wraps the info text for the current
 * selection into lines that handleKey scrolls, and confirm or cancel finish the item and return to
 * HookGame.previousScreen. purchased, purchaseCounts and progress.hookUpgraded are saved together
 * as record 1 of one store, and selected must be set before initLayout and the key handlers run.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** 支付菜单类 */
public final class PaymentMenu
{
	public boolean[] purchased;
	/**
	 * Index 0 to 2 of the current item; GameScreen.run also reads it to pick the payment call.
	 */
	public byte selected;
	private GameScene gameState;
	private HookGame progress;
	private byte itemCount;
	private byte[] values;
	private byte[] halfValues; // 确认所需次数
	private byte[] purchaseCounts; // 已计次数
	private byte divisor;
	private SmsSender smsSender;
	private String[][] payTexts; // 支付说明文本
	private RecordStore recordStore;
	private int margin = 10;
	private int gap = 5;
	private int labelWidth = 10;
	private int labelHeight = 24;
	private int rowHeight;
	private int textX;
	private int textY;
	private int maxWidth;
	private int pageCount; // 文本块数
	private int pageIndex; // 首个可见行
	private int linesPerPage; // 每页行数
	private int lineCount;
	/**
	 * Worked example: with a font height of 12, buttonX is 41, availWidth 264, contentWidth 39,
	 * textAreaWidth 220 and, in initLayout, maxWidth 215.
	 */
	private int buttonX = (GameScreen.fontHeight * 3) + gap;
	private int contentWidth = labelWidth + labelHeight + gap;
	private int availWidth = (320 - buttonX) - (gap << 1);
	private int textAreaWidth = availWidth - contentWidth - gap;

	/** 构造函数 */
	public PaymentMenu(GameScene game, HookGame game2)
	{
		gameState = game;
		progress = game2;
		initState();
		loadPurchases();
	}

	/** 初始化布局 */
	public final void initLayout()
	{
		Collision.preload("else_boardselect1");
		Collision.preload("else_scroll_bar1");

		PaymentMenu self = this;

		// With margin 10, rowHeight is 20 and textY is 240 - 100 = 140, which is passed as the
		// third wrapText argument.
		self.rowHeight = self.margin << 1;
		self.textX = self.contentWidth + self.gap;
		self.textY = (240 - (self.rowHeight * 5));
		self.maxWidth = self.textAreaWidth - self.gap;
		self.pageCount = 1;

		String text = Collision.loadText("text/info_pay.bmt");

		self.payTexts = new String[self.pageCount][];

		for (int i = 0; i < self.pageCount; i++) {
			// A selected value outside 0 to 2 leaves payTexts[0] null, and reading its length
			// below throws NullPointerException.
			switch (self.selected) {
			case 0:
				self.payTexts[i] = Collision.wrapText(Collision.extractSection(text, "[关卡收费]", "!!", 0),
						GameScreen.font,
						self.textY);
				break;
			case 1:
				self.payTexts[i] = Collision.wrapText(Collision.extractSection(text, "[黄金礼包]", "!!", 0),
						GameScreen.font,
						self.textY);
				break;
			case 2:
				self.payTexts[i] = Collision.wrapText(Collision.extractSection(text, "[原地复活]", "!!", 0),
						GameScreen.font,
						self.textY);
				break;
			}
		}

		self.lineCount = self.payTexts[0].length;
		// Lines that fit one view; with maxWidth 215 and a font height of 12 this is 17.
		self.linesPerPage = (self.maxWidth / GameScreen.fontHeight);
		self.pageIndex = 0;
	}

	/** 重置状态 */
	public final void reset()
	{
		// Only the layout values and the wrapped text are dropped; lineCount, linesPerPage and
		// pageIndex keep their values until the next initLayout.
		rowHeight = 0;
		textX = 0;
		textY = 0;
		maxWidth = 0;
		pageCount = 0;

		if (payTexts != null) {
			for (int i = 0; i < payTexts.length; i++) {
				if (payTexts[i] != null) {
					for (int j = 0; j < payTexts[i].length; j++) {
						payTexts[i][j] = null;
					}
				}
			}

			payTexts = null;
		}
	}

	/** 初始化状态 */
	private void initState()
	{
		itemCount = 3;
		values = new byte[itemCount];
		purchaseCounts = new byte[itemCount];
		halfValues = new byte[itemCount];
		purchased = new boolean[itemCount];
		selected = 0;
		divisor = 2;

		for (int i = 0; i < itemCount; i++) {
			switch (i) {
			case 0:
				values[0] = 2;
				// Each value 2 divided by 2 gives 1, so a single counted purchase is enough to
				// confirm.
				halfValues[0] = (byte)(values[0] / divisor);
				break;
			case 1:
				values[1] = 2;
				halfValues[1] = (byte)(values[1] / divisor);
				break;
			case 2:
				values[2] = 2;
				halfValues[2] = (byte)(values[2] / divisor);
				break;
			}
		}

		for (int i = 0; i < purchaseCounts.length; i++) {
			purchaseCounts[i] = 0;
		}

		for (int i = 0; i < purchased.length; i++) {
			purchased[i] = false;
		}

		smsSender = new SmsSender();
	}

	/** 按键处理 */
	public final void handleKey(int key)
	{
		switch (key) {
		case -7:
			// This key never waits for payment: it confirms when enough purchases are counted and
			// cancels otherwise.
			if (purchaseCounts[selected] >= halfValues[selected]) {
				confirm();
			} else {
				cancel();
			}
			break;
		case -6:
			if (purchaseCounts[selected] >= halfValues[selected]) {
				confirm();
				break;
			}

			// The message is sent on its own thread, so handleKey returns at once and the send
			// result is not seen here.
			PaymentMenu self = this;
			smsSender.setPhoneNumber("00000000");
			self.smsSender.setMessageText("YOUR_PAY_CODE");
			new Thread(self.smsSender).start();
			break;
		case -4:
		case 116:
			if (pageIndex > 0) {
				pageIndex--;
			}

			break;
		case -3:
		case 98:
			// Scrolling down stops when the last line is visible; for example, with 20 lines and
			// 17 per view, pageIndex goes no higher than 3.
			if (pageIndex + linesPerPage < lineCount) {
				pageIndex++;
			}

			break;
		}
	}

	/** 确认购买 */
	public final void confirm()
	{
		switch (selected) {
		case 0:
			purchased[selected] = true;
			savePurchases();
			gameState.changeScene(HookGame.previousScreen);
			return;
		case 1:
			purchased[selected] = true;
			progress.hookUpgraded = true;
			savePurchases();
			gameState.changeScene(HookGame.previousScreen);
			return;
		case 2:
			// The revive resets its counter but is not saved, and purchased[2] stays false.
			purchaseCounts[selected] = 0;
			gameState.clearMap();
			gameState.loadMap();
			progress.stageTimer = 600;
			gameState.changeScene(HookGame.previousScreen);
			break;
		}
	}

	/** 取消购买 */
	public final void cancel()
	{
		switch (selected) {
		case 0:
			// Item 0 saves and then falls through into the game-over path of item 2.
			savePurchases();
		case 2:
			gameState.gameOver = true;
			progress.updateHighScores();
			progress.saveRecords((byte)1);
			gameState.loadMenuImages();
			HookGame.pendingScreen = 3;
			gameState.changeScene(HookGame.previousScreen);
			break;
		case 1:
			savePurchases();
			gameState.changeScene(HookGame.previousScreen);
			return;
		}
	}

	/** 保存购买记录 */
	private void savePurchases()
	{
		PaymentMenu self = this;

		// Record layout: three purchased booleans, three count bytes and the hookUpgraded boolean,
		// 7 bytes in all, stored as record 1.
		self.recordStore = openStore("pro11dataPay");

		if (self.recordStore != null) {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream outputStream = new DataOutputStream(byteStream);

			try {
				int i;

				for (i = 0; i < self.purchased.length; i++) {
					outputStream.writeBoolean(self.purchased[i]);
				}

				for (i = 0; i < self.purchaseCounts.length; i++) {
					outputStream.writeByte(self.purchaseCounts[i]);
				}

				outputStream.writeBoolean(self.progress.hookUpgraded);

				outputStream.close();

				byte[] data = byteStream.toByteArray();

				self.recordStore.setRecord(1, data, 0, data.length);
				self.recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/** 加载购买记录 */
	private void loadPurchases()
	{
		PaymentMenu self = this;

		self.recordStore = openStore("pro11dataPay");

		if (self.recordStore != null) {
			try {
				byte[] data = self.recordStore.getRecord(1);

				// writeBoolean writes 0 or 1, so a saved record never starts with -1; only the
				// one-byte record made by openStore does, and then the defaults from initState
				// stay.
				if (data[0] != -1) {
					DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(data));

					for (int i = 0; i < self.purchased.length; i++) {
						self.purchased[i] = inputStream.readBoolean();
					}

					for (int i = 0; i < self.purchaseCounts.length; i++) {
						self.purchaseCounts[i] = inputStream.readByte();
					}

					self.progress.hookUpgraded = inputStream.readBoolean();

					inputStream.close();
					self.recordStore.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 打开记录存储 */
	private static RecordStore openStore(String name)
	{
		RecordStore store;

		// Record store names are limited to 32 characters, so longer names are refused before
		// opening.
		if (name.length() > 32) {
			return null;
		}

		try {
			store = RecordStore.openRecordStore(name, true);

			// A new store gets the one-byte record {-1} as record 1, so setRecord(1) and
			// getRecord(1) have a record to use.
			if (store.getNumRecords() == 0) {
				byte[] buffer = { -1 };

				store.addRecord(buffer, 0, buffer.length);
			}

			return store;
		} catch (Exception e) {
			return null;
		}

	}

}
