/*
 * Writes groups of static game fields into one record of a named record store and reads them back,
 * using a shared byte buffer and cursor. Each transfer helper both writes and reads, depending on
 * transferMode, and returns the value to assign back. Because of this, one list of calls per store
 * name sets the byte layout for both directions, and reordering or adding calls changes the format
 * that stored records must match. syncStore sets the mode, loads or allocates the buffer, runs the
 * field list for the name, and on backup replaces the store's contents with the filled bytes.
 */
package com.renrolia.SweetBubbles;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.renrolia.SweetBubbles.GameCanvas;

// Saves and restores game data in record stores
public final class GameStorage
{
	private static RecordStore recordStoreRef = null;
	private static int transferMode, readPointer;
	private static String recordName;
	private static byte[] buffer, outputBuffer;

	/**
	 * A string is stored as a one-byte length, then one byte per char keeping only its low 8 bits,
	 * so text must stay within 127 characters and 8-bit codes to read back unchanged.
	 */
	private static String transferString( String sValue )
	{
		byte length = 0;
		if( transferMode == RESTORE )
		{
			length = buffer[readPointer++];
			sValue = "";
			for( int i = 0; i < length; i++ ) { sValue += (char)buffer[readPointer++]; }
		}
		else
		{
			buffer[readPointer++] = (byte)sValue.length();
			char[] chArray = sValue.toCharArray();
			for( int i = 0; i < chArray.length; i++ ) { buffer[readPointer++] = (byte)chArray[i]; }
		}

		return sValue;
	}

	private static byte[] transferBytes( byte[] bValue )
	{
		if( transferMode == RESTORE )
		{
			bValue = new byte[ buffer[readPointer++] ];
			for( int i = 0; i < bValue.length; i++ ) { bValue[i] = buffer[readPointer++]; }
		}
		else
		{
			buffer[readPointer++] = (byte)bValue.length;
			for( int i = 0; i < bValue.length; i++ ) { buffer[readPointer++] = bValue[i]; }
		}	

		return bValue;
	}
	
	/**
	 * The layout is the outer count, then for each row its count, then each string as a length
	 * plus bytes; for example {{"AB"}} becomes 1, 1, 2, 'A', 'B'.
	 */
	private static String[][] transferStrings( String[][] sValue )
	{
		if( transferMode == RESTORE )
		{
			sValue = new String[ buffer[readPointer++] ][];
			for( int i = 0; i < sValue.length; i++ )
			{
				sValue[i] = new String[ buffer[readPointer++] ];
				for( int j = 0; j < sValue[i].length; j++ )
				{	
					byte l = buffer[readPointer++];
					sValue[i][j] = "";
					for( int k = 0; k < l; k++ ) { sValue[i][j] += (char)buffer[readPointer++]; }
				}
			}
		}
		else
		{
			buffer[readPointer++] = (byte)sValue.length;
			for( int i = 0; i < sValue.length; i++ )
			{
				buffer[readPointer++] = (byte)sValue[i].length;
				for( int j = 0; j < sValue[i].length; j++ )
				{
					buffer[readPointer++] = (byte)sValue[i][j].length();
					
					char[] chArray = sValue[i][j].toCharArray();
					for( int k = 0; k < chArray.length; k++ ) { buffer[readPointer++] = (byte)chArray[k]; }
				}
			}
		}
 
    	return sValue;
	}
	
	private static boolean[] transferBooleans( boolean[] bValue )
	{
		if( transferMode == RESTORE )
		{
			bValue = new boolean[ buffer[readPointer++] ];
			for( int i = 0; i < bValue.length; i++ ) { bValue[i] = buffer[readPointer++] == 1; }
		}
		else
		{
			buffer[readPointer++] = (byte)bValue.length;
			for( int i = 0; i < bValue.length; i++ ) { buffer[readPointer++] = (byte)( bValue[i] ? 1 : 0 ); }
		}

		return bValue;
	}	
	
	private static int transferInt( int iValue )
	{
		if( transferMode == RESTORE )
		{
			// Big-endian: masking each byte with 255 removes sign extension before shifting, so
			// the bytes 00 00 01 2C read back as 300.
			iValue = (int)( ((int)( (char)buffer[ readPointer ] & (int)255 ) ) << 24 ) +
			( ( (int)( (char)buffer[ readPointer + 1] & (int) 255 ) ) << 16 ) +
			( ( (int)( (char)buffer[ readPointer + 2] & (int) 255 ) ) << 8 ) +
			( ( (int)  (char)( buffer[readPointer + 3] & (int) 255 ) ) );
			readPointer += 4;			
		}
		else
		{				
			// The most significant byte goes first, matching the restore path above.
			buffer[readPointer++] = (byte)( iValue >>> 24 );
			buffer[readPointer++] = (byte)( iValue >> 16 );
			buffer[readPointer++] = (byte)( iValue >> 8 );
			buffer[readPointer++] = (byte) iValue;
		}

   		return iValue;		
	}

	private static boolean transferBoolean( boolean bValue )
	{
		if( transferMode == RESTORE )
		{
			bValue = buffer[readPointer++] == 1;
		}
		else
		{	
			buffer[readPointer++] = (byte)( bValue ? 1 : 0 );
		}

		return bValue;

	}
	/**
	 * Opening with create set to true makes sure the store exists before deleteRecordStore runs; a
	 * RecordStoreException still counts as success, while any other exception returns false.
	 */
	private static boolean deleteStore( String stName )
	{
		try
		{
			recordStoreRef = null;

			// Try to open the record store (just in case)
			if( ( recordStoreRef = RecordStore.openRecordStore( stName, true ) ) != null )
			{
				// Close, delete and clear the reference
				recordStoreRef.closeRecordStore();
				RecordStore.deleteRecordStore(stName);
				recordStoreRef = null;
			}
			return true;
		}
		catch( RecordStoreException rse ) { return true; }
		catch( Exception e) { return false;	}		
	}

	/**
	 * The name picks which field list runs; any other name transfers nothing, and on backup it
	 * stores an empty record.
	 */
	public static void syncStore( String stName, int tMode )
	{
		recordName = stName;
		transferMode = tMode;
 		readPointer = 0;

		if( transferMode == RESTORE )
		{
			buffer = null;
			recordStoreRef = null;
			
			try
			{
        		// Get the recordstore with the passed name
				recordStoreRef = RecordStore.openRecordStore( stName, false );

				// Opening without create means a missing store throws, and the catch below handles
				// it.
				int records = recordStoreRef.getNumRecords();
				// An empty store is removed and buffer stays null, so the early return below
				// leaves every field untouched.
				if( records == 0 ) { deleteStore(stName); }
				
        	    // Record ids start at 1; when there are several records, only the last one read
        	    // stays in buffer.
        	    for( int i = 0; i < records; i++ ) { buffer = recordStoreRef.getRecord(i + 1); }
				recordStoreRef.closeRecordStore();				
			}
			catch( Exception e) { deleteStore( stName ); }
		}
		else
		{
			// Backups write into 256 bytes, so everything one store name transfers must fit in
			// that space.
			buffer = new byte[256];
		}

 		// Reached on restore when no record was read; returning here keeps the current in-memory
 		// values.
 		if( buffer == null ) { return; }
		
		if( stName.equals(  "PLYDATA" ) )
		{
			PlayerProfile.profile = transferString( PlayerProfile.profile );			
			Midlet.ms_zMIDletVersion = transferString( Midlet.ms_zMIDletVersion );
			GameCanvas.screenIndex = transferInt( GameCanvas.screenIndex );
			GameCanvas.pointerY = transferInt( GameCanvas.pointerY );
			GameCanvas.bonusSprites = transferBytes( GameCanvas.bonusSprites );
			GameCanvas.soundPlayer = transferInt( GameCanvas.soundPlayer );
			
			short[][] frameDelta = GameCanvas.frameDelta;
			if( transferMode == RESTORE )
			{
				// frameDelta is laid out as the row count, then every row length, then all values
				// row by row as two-byte big-endian shorts.
				frameDelta = new short[ buffer[readPointer++] ][];
				
				for( int i = 0; i < frameDelta.length; i++ ) { frameDelta[i] = new short[ buffer[readPointer++] ]; }
				for( int i = 0; i < frameDelta.length; i++ )
				{
					for( int j = 0; j < frameDelta[i].length; j++ )
					{
						// Read 16-bit integer (big-endian)
						frameDelta[i][j] = (short)( ( ( (int)( (char)buffer[ readPointer ] & (int)255 ) ) << 8 ) + 
							( ( (int)  (char)( buffer[readPointer + 1] & (int) 255 ) ) ) );
						readPointer += 2;
					}
				}
			}
			else
			{	
				buffer[readPointer++] = (byte)frameDelta.length;
				for( int i = 0; i < frameDelta.length; i++ ) { buffer[readPointer++] = (byte)frameDelta[i].length; }
				for( int i = 0; i < frameDelta.length; i++ )
				{
					for( int j = 0; j < frameDelta[i].length; j++ )
					{
						// Write 16-bit integer (big-endian)
						buffer[readPointer++] = (byte)( frameDelta[i][j] >> 8 );
						buffer[readPointer++] = (byte) frameDelta[i][j];
					}
				}
			}
			
			GameCanvas.frameDelta = frameDelta;
			GameCanvas.paused = transferBoolean( GameCanvas.paused );
			
			if( transferString( LevelScreen2.nameValue ) != null ) { LevelScreen2.nameValue = transferString( LevelScreen2.nameValue ); }
			
			if( transferString( LevelScreen2.keyValue ) != null ) { LevelScreen2.keyValue = transferString( LevelScreen2.keyValue ); }			
		}
		else if( stName.equals(  "SYSDATA" ) )
		{
			BubbleLevelScreen.powerUpBought = transferBooleans( BubbleLevelScreen.powerUpBought );
			LevelScreen2.settingValue = transferString( LevelScreen2.settingValue );
			GameSettings.screenIndex = transferInt( GameSettings.screenIndex );
			RankingMenu.playerName = transferString( RankingMenu.playerName );
			RankingMenu.playerKey = transferString( RankingMenu.playerKey );
			GameSettings.vibrationEnabled = transferBoolean( GameSettings.vibrationEnabled );
			OptionsScreen.soundEnabled = transferBoolean( OptionsScreen.soundEnabled );		
		}
		else if( stName.equals(  "RNKDATA" ) )
		{
			RankingMenu.tableSaved = transferBoolean( RankingMenu.tableSaved );
			RankingMenu.tableSynced = transferBoolean( RankingMenu.tableSynced );
			RankingMenu.localScore = transferInt( RankingMenu.localScore );
			RankingMenu.remoteScore = transferInt( RankingMenu.remoteScore );
			
			RankingMenu.localTable = transferStrings( RankingMenu.localTable );			
			RankingMenu.remoteTable = transferStrings( RankingMenu.remoteTable );
		}

		if( transferMode == BACKUP )
		{
			// Trim the buffer to the proper size
			outputBuffer = new byte[ readPointer ];
			// readPointer now equals the number of bytes written, so the copy holds exactly the
			// serialized data.
			System.arraycopy( buffer, 0, outputBuffer, 0, readPointer );
			buffer = null;
        	
			// Delete the recordstore with the passed name
			if( deleteStore(stName) )
			{
				recordStoreRef = null;
	        	try
	        	{
	        		// Create the store again
	        		recordStoreRef = RecordStore.openRecordStore( stName, true );
	        		// Add the data record to the recordstore
	        		if( readPointer <= recordStoreRef.getSizeAvailable() )
					{
						// Deleting first leaves the new store with only this record, which restore
						// reads back as record 1; nothing is written when free space is smaller
						// than the data.
						recordStoreRef.addRecord( outputBuffer, 0, readPointer );
        		    	recordStoreRef.closeRecordStore();
					}
    	    	}
        		catch( Exception e ) { deleteStore( recordName ); }			        
			}
		}
	
		return;
	}	
	
	// Transfer modes
    private static final int RESTORE = 1;
    private static final int BACKUP = 0;	
}
