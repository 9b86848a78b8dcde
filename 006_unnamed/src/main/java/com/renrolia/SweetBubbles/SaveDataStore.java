/*
 * Saves and loads game settings and progress through the MIDP RecordStore, using one shared byte
 * buffer and cursor. transferStore sets the direction, then fills the buffer: for reading, with
 * the last record in the store; for writing, with a new 1024-byte array. It then runs a fixed list
 * of transfer calls chosen by the store name, and each call reads or writes at readOffset. The
 * read and write sides walk the same call order and have no tags or field markers, so fields must
 * be added or reordered identically for both. On write, the used bytes replace the whole store as
 * a single record.
 */
package com.renrolia.SweetBubbles;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.WorldMap;

public final class SaveDataStore 
{
	/**
	 * Direction for every transfer helper, set by transferStore before any helper runs.
	 */
	private static int mode;
	/**
	 * Cursor used by both reading and writing; after a write pass it equals the number of bytes
	 * produced.
	 */
	private static int readOffset;
	private static byte[] buffer;
	/**
	 * Copy of exactly the bytes written, trimmed from the 1024-byte work buffer.
	 */
	private static byte[] savedBytes;
	private static String storeName;
	private static RecordStore recordStore;
	
	public static final int MODE_READ = 1;									//read from record store
	public static final int MODE_WRITE = 0;									//write to record store

	static
	{
		recordStore = null;
	}
	
	public SaveDataStore()
	{
		super();
	}		
	/******************************************
	 * data transfer Method: for boolean var
	 * ***************************************/
	private static boolean transferBoolean(boolean b){
		// A boolean takes one byte, and on read only the value 1 gives true, so any other byte
		// reads as false.
		if (mode == MODE_READ)
		{						
			b = (buffer[readOffset++] == 1);
		}
		else
		{
			buffer[readOffset++] = (byte)(b ? 1 : 0);
		}
		return b;
	}
	/******************************************
	 * data transfer Method: for int var
	 * ***************************************/	
	private static int transferInt(int i){
		if (mode == MODE_READ)
		{
			// Big-endian, four bytes; masking with 0xFF stops sign extension, so byte -1 adds 255
			// rather than -1. Example: 300 is written as 0,0,1,44 and read back as (1<<8)+44 =
			// 300.
			i = ((int)(buffer[readOffset++]) & 0xFF) << 24;
			i += ((int)(buffer[readOffset++]) & 0xFF) << 16;
			i += ((int)(buffer[readOffset++]) & 0xFF) << 8;
			i += ((int)(buffer[readOffset++]) & 0xFF);			
		}
		else
		{
			buffer[readOffset++] = (byte)(i >>> 24);
			buffer[readOffset++] = (byte)(i >> 16);
			buffer[readOffset++] = (byte)(i >> 8);
			buffer[readOffset++] = (byte)i;
		}			
		return i;
	}	
	/******************************************
	 * data transfer Method: for string var
	 * ***************************************/		
	private static String transferString(String s){
		if (mode == MODE_READ)
		{
			// Layout is one length byte, then one byte per char, each char written as its low
			// byte.
			int length = buffer[readOffset++];
			s = "";
			for (int i = 0; i < length; ++i)
			{
				s = s + ((char)buffer[readOffset++]);
			}
		}
		else
		{
			buffer[readOffset++] = (byte)s.length();
			char[] tempCharArr = s.toCharArray();
			for (int i = 0; i < tempCharArr.length; ++i)
			{
				buffer[readOffset++] = (byte)(tempCharArr[i]);
			}			
		}
		return s;		
	}	
	/******************************************
	 * data transfer Method: for boolean array
	 * ***************************************/			
	private static boolean[] transferBooleans(boolean[] b){
		
		if (mode == MODE_READ)
		{
			// The array length comes from a single prefix byte, followed by one byte per element.
			b = new boolean[buffer[readOffset++]];
			for (int i = 0; i < b.length; ++i)
			{
				b[i] = (buffer[readOffset++] == 1);
			}
		}
		else
		{
			buffer[readOffset++] = (byte)b.length;
			for (int i = 0; i < b.length; ++i)
			{
				buffer[readOffset++] = (byte)(b[i] ? 1 : 0);
			}
		}
		return b;
		
	}
	
	/**
	 * Same layout as transferBooleans: a length byte, then the raw bytes.
	 */
	private static byte[] transferBytes(byte[] b)
	{
		if (mode == MODE_READ)
		{
			b = new byte[buffer[readOffset++]];
			for (int i = 0; i < b.length; ++i)
			{
				b[i] = buffer[readOffset++];
			}
		}
		else
		{
			buffer[readOffset++] = (byte)b.length;
			for (int i = 0; i < b.length; ++i)
			{
				buffer[readOffset++] = b[i];
			}
		}
		
		return b;
	}	
	/******************************************
	 * data transfer Method: for 2D string array
	 * ***************************************/		
	private static String[][] transferStringTable(String[][] s){
		
		// Layout: row count, then for each row its cell count, then each cell as a length byte
		// plus its chars. Example: {{"ab"}} becomes 1,1,2,'a','b'.
		if (mode == MODE_READ)
		{
			byte length1 = buffer[readOffset++];
			s = new String[length1][];
			
			for (int j = 0; j < length1; ++j)
			{
				byte length2 = buffer[readOffset++];
				s[j] = new String[length2];
				for (int i = 0; i < length2; ++i)
				{
					byte length = buffer[readOffset++];
					s[j][i] = "";
					for (int n = 0; n < length; n++) {
						s[j][i] += ((char)buffer[readOffset++]);										
					}
				}				
			}						
		}
		else
		{
			buffer[readOffset++] = (byte)s.length;
			for (int j = 0; j < s.length; ++j)
			{
				buffer[readOffset++] = (byte)s[j].length;
				for (int i = 0; i < s[j].length; ++i)
				{
					buffer[readOffset++] = (byte)(s[j][i].length());
					char[] tempCharArr = s[j][i].toCharArray();		
					for (int n = 0; n < tempCharArr.length; ++n)
					{				
						buffer[readOffset++] = (byte)(tempCharArr[n]);
					}			
				}
			}
		}
		return s;
	}

	/******************************************
	 *  Reset specific recordStore 
	 * ***************************************/	
	private static boolean resetRecordStore(String storeName)
	{
		// Opens the store, creating it if missing, and then deletes it, so afterwards no store of
		// that name exists. A RecordStoreException still returns true; only other exceptions
		// return false.
		try
		{					  					
			recordStore = null;								
			if ((recordStore = RecordStore.openRecordStore(storeName, true)) != null)
			{				
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore(storeName);	
				recordStore = null;
			}
			return true;
		}
		catch (RecordStoreException exception)
		{
			return true;
		}
		catch (Exception e)
		{
			return false;
		}		
	}	
	/******************************************
	 *  load data from or save data to recordStore 
	 * ***************************************/		
	public static void transferStore(String storeName, int mode1){
		
		String tempStoreName = storeName;
		SaveDataStore.storeName = storeName;
		mode = mode1;		
		readOffset = 0;


		// Read path: buffer stays null unless a record is found, and that null triggers the early
		// return below.
		if (mode == MODE_READ)
		{
			buffer = null;
			recordStore = null;						
			try
			{
				// Open existing file
				recordStore = RecordStore.openRecordStore(tempStoreName, false);
				int numRecords = recordStore.getNumRecords();
				// Reset record store if
				// it does not contain any data
				if (numRecords == 0)
				{
					// An empty store is deleted, and buffer stays null, so nothing is loaded.
					resetRecordStore(tempStoreName);
				}
				
				// Record IDs start at 1, and each pass overwrites buffer, so only the last
				// record's bytes are kept.
				for (int i = 0; i < numRecords; i++)
				{
					buffer = recordStore.getRecord(i + 1);
				}
				
				recordStore.closeRecordStore();				
			}
			catch (Exception e)
			{
				// Reset record store
				resetRecordStore(tempStoreName);
			}									
		}
		else
		{
			// Write path: every field of the chosen store must fit in these 1024 bytes.
			buffer = new byte[1024];			
		}

		// With no saved data (store missing, empty or unreadable), every target field keeps its
		// current value.
		if (buffer == null){
			return;
		}
				
		// The store name picks both which fields are transferred and their byte order.
		if (storeName.equals("PLYDATA")){
			
			/*HoldGameData*/
			BubbleGame.itemCounts = transferBytes(BubbleGame.itemCounts);
			
			Midlet.ms_zMIDletVersion = transferString(Midlet.ms_zMIDletVersion);	
			
			WorldMap.initialized = transferBoolean(WorldMap.initialized);		
			
			WorldMap.selectedLevel = transferBytes(WorldMap.selectedLevel);
			
			WorldMap.currentWorld = transferInt(WorldMap.currentWorld);
			
			WorldMap.maxLevelUnlocked = transferBytes(WorldMap.maxLevelUnlocked);
			
			// Scores are handled inline. Layout: row count, then every row length, then every
			// score as two big-endian bytes, row by row.
			short[][] tempScores = WorldMap.levelScores;;
			if (mode == MODE_READ)
			{
				byte length = buffer[readOffset++];
				tempScores = new short[length][];
				// First traversal is to initialize arrays
				for (int i = 0; i < tempScores.length; ++i)
				{
					// All row lengths are read before any score, matching the write side, which
					// emits them in the same order.
					tempScores[i] = new short[buffer[readOffset++]];
				}
				// Second traversal is to read scores
				for (int i = 0; i < tempScores.length; ++i)
						{
							for (int j = 0; j < tempScores[i].length; ++j)
							{
								// Joins the high and low bytes; example: bytes 0x01,0x2C give 300.
								tempScores[i][j] = (short)((((int)(buffer[readOffset++]) & 0xFF) << 8) + ((int)(buffer[readOffset++]) & 0xFF));								
							}
						}
					}
					else
					{
						// Write the level scores
						buffer[readOffset++] = (byte)tempScores.length;
						for (int i = 0; i < tempScores.length; ++i)
						{
							buffer[readOffset++] = (byte)(tempScores[i].length);
						}
						
						for (int i = 0; i < tempScores.length; ++i)
						{
							for (int j = 0; j < tempScores[i].length; ++j)
							{
								buffer[readOffset++] = (byte)(tempScores[i][j] >> 8);
								buffer[readOffset++] = (byte)(tempScores[i][j]);
							}
						}
					}	
					// On write this reassigns the same array; on read it installs the newly built
					// table.
					WorldMap.levelScores = tempScores;					
					
					/*Level Data*/					
					WorldMap.worldPurchased = transferBooleans(WorldMap.worldPurchased);

		}else if (storeName.equals("SYSDATA")){
			
			// Settings store: shop unlocks, coins, tick, player identity, vibration, sound and
			// language, in this order.
			ShopScreen.powerUpUnlocked = transferBooleans(ShopScreen.powerUpUnlocked);   
			BubbleGame.coins = transferInt(BubbleGame.coins);
			GameCanvas.tick = transferInt(GameCanvas.tick);			
			//Rank
			TitleScene.playerName = transferString(TitleScene.playerName);
			TitleScene.playerId = transferString(TitleScene.playerId);
			//vibrate setting
			GameCanvas.vibrationEnabled = transferBoolean(GameCanvas.vibrationEnabled);
			//sound setting
			SoundManager.enabled = transferBoolean(SoundManager.enabled);
			//Language setting
			Localization.languageIndex = transferInt(Localization.languageIndex);
			
		}else if (storeName.equals("RNKDATA")){
			
			// Ranking store: flags, then scores, then the local and online rank tables.
			TitleScene.rankSaved = transferBooleans(TitleScene.rankSaved);
			TitleScene.rankUnlocked = transferBooleans(TitleScene.rankUnlocked);
			
			TitleScene.localScore = transferInt(TitleScene.localScore);
			TitleScene.onlineScore = transferInt(TitleScene.onlineScore);
			TitleScene.localRanks = transferStringTable(TitleScene.localRanks);
			TitleScene.onlineRanks = transferStringTable(TitleScene.onlineRanks);
			
		}

		if (mode == MODE_WRITE)
		{
			// Normalize buffer
			savedBytes = new byte[readOffset];
			// Keeps only the bytes actually produced, so the record length equals readOffset.
			System.arraycopy(buffer, 0, savedBytes, 0, readOffset);
			buffer = null;
			// Deleting the store first means it ends up holding exactly one record, which the read
			// path then loads as the last record.
			if (resetRecordStore(SaveDataStore.storeName))
			{
				recordStore = null;
				// Write file
				try
				{
					// Open or create file
					recordStore = RecordStore.openRecordStore(SaveDataStore.storeName, true);
					// If the space is too small, no record is added, and the store stays empty, so
					// a later read deletes it and loads nothing.
					if (readOffset > recordStore.getSizeAvailable())
					{
						return;				
					}
					recordStore.addRecord(savedBytes, 0, readOffset);
					recordStore.closeRecordStore();
				}
				catch (Exception e3)
				{
					// Any failure while writing removes the store, so the next read finds no data
					// rather than a partial record.
					resetRecordStore(SaveDataStore.storeName);
				}
			}
		}
					
		return;
	
	}	
}
