import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MotorwayMadness extends MIDlet implements CommandListener
{  
  private Display display;       
  private Form fmMain;
  private Command cmExit;
  private Command cmStart;
  private Command cmBack;
  private MMAnimationCanvas canvas; 
  private RecordStore MM_rs = null; 
  static final String REC_STORE = "MotorwayMadnessUserScores";
  private int[] scoreArray;
  private int TheScore[];
  private int bestScore, lastScore, presentScore, Turns;
  private Alert alAlert;
  private boolean storeExists = true;
  
  int gameCounter = 0;
  
  public MotorwayMadness()
  {  
  display = Display.getDisplay(this); 
  canvas = new MMAnimationCanvas(this);
 
  fmMain = new Form("Motorway Madness");

 
  cmStart = new Command("Start" ,Command.SCREEN, 1);
  cmExit = new Command("Exit" ,Command.EXIT, 1);
  cmBack = new Command("Back" ,Command.BACK, 1);
  

  try
  {
  	Image img = Image.createImage("/smallLogo2.png");
	fmMain.append(new ImageItem(null, img, ImageItem.LAYOUT_CENTER, null)); 
  }
  catch(Exception e)
  {
  	System.out.println("error with image load: " + e);
  }

  
  fmMain.append("Motorway Madness. (Version 1.0) \u00a9 Sample Studio");
  
  fmMain.addCommand(cmStart);
  fmMain.addCommand(cmExit);
  fmMain.setCommandListener(this);
  canvas.addCommand(cmBack);
  canvas.setCommandListener(this);
  
  scoreArray = new int[3];
  
  TheScore = new int[3];
}//End constructor
    
public void startApp() 
{  
 display.setCurrent(fmMain);
}//End startApp

public void CloseApp() 
{  
display.setCurrent(fmMain);
}
           
public void pauseApp() 
{
}//End pauseApp
	   
public void destroyApp(boolean unconditional) 
{
}//End destroyApp
	 
public void commandAction(Command cmd, Displayable dis) 
{
	if(cmd == cmExit)
	{ 			
		destroyApp(false);
		notifyDestroyed();           
    }
	else if(cmd == cmBack)
	{
		CloseApp();
	}
	else if(cmd == cmStart)
	{	
		display.setCurrent(canvas);  
		canvas.repaint();
		
		// A missing store leaves storeExists false, so the first start creates it and seeds three
		// scores of 1.
		openRecStore();
		if(!storeExists)
	  	{
	  	
	  		for(int i = 0; i < 3; i++)
	  		{
	  			TheScore[i] = 1;
	  		

	  		}
	  		
	  		openRecStoreCreate();
	  		// The three adds get record IDs 1, 2 and 3 in array order, which writeStream later
	  		// overwrites by ID.
	  		writeFirstData(TheScore);
	  		closeRecStore();
	  	}
	  	else 
	  	{
	  	
	  		closeRecStore();
	  		
	  	}//End else
		
		if(gameCounter == 0)
		{
			// Delete the higher index first so index 0 still refers to the logo when it is
			// removed.
			fmMain.delete(1);
			fmMain.delete(0);
	  		fmMain.append("www.publisher.example presents Motorway Madness. (Version 1.0) \u00a9 Sample Studio");
		}
		
		//gameCounter > 1, therefore after game refresh the screen:
		++gameCounter;
	    // A count above 1 means a replay, so the canvas is reset and shown again.
	    if(gameCounter > 1)
	    {
	    	
	    	canvas.reStartSA();
	    	canvas.showNotify();
	    	
	    }
		
    }

}//End commandAction

public void displayScore()
{  	
	  	
	alAlert = new Alert("Score",	  		
	  		"Present Score    " + Turns + " "
	  		+ "Last Score         " + lastScore + " "
	  		+ "Best Score         " + TheScore[2]
	  		,null,null);
	  	
	 alAlert.setTimeout(Alert.FOREVER);
	  		
	 // When the alert is dismissed, the display returns to the main form.
	 display.setCurrent(alAlert,fmMain); 
}

/*Handles RMS score FIRST TIME PLAY*/

public void openRecStoreCreate() 
{
  	try
    {
		//该函数的功能是用来打开或创建指定名称的记录存储。
		//Open the record store, createIfNessary defines what happens if the store doesn't exist
	
		//Open record stores
   		MM_rs = RecordStore.openRecordStore(REC_STORE, true);
   		// Cleared here on success so a later start does not seed the store again.
   		storeExists = true;
	} 
	catch(Exception e)
	{
	
		storeExists = false;
	
		System.out.println( " there is an error in openRecStoreCreate:  " + e );
	
	}//End catch 

}//End openRecStoreCreate

public void writeFirstData(int[] scoreArray)
{
	try
	{
	  	//create byte array output streams
	 	ByteArrayOutputStream base = new ByteArrayOutputStream();
	  	DataOutputStream as = new DataOutputStream(base); 
	  	
	  	//create byte array for data element
	  	byte[] element;
	
	  	//write to the array
	  	for(int i = 0 ; i < scoreArray.length ; i++)
	    {
			as.writeInt(scoreArray[i]);
			as.flush();
			//reference and write the data
			element = base.toByteArray(); 
			MM_rs.addRecord(element, 0, element.length );
			base.reset();
	    }
	    base.close();
		as.close();
	}// end try
	catch(Exception e)
	{
		System.out.println( " there is an error in write streams1:  " + e );
	}//end catch
	
}//End writeFirstData

/**
 * Must be called before RMSScore, which reads Turns as the finished game's score.
 */
public void RRScore(int scr)
{
	Turns = scr;
}

 /*Handles RMS score*/
 
 public void RMSScore()
 {
	// open the existing RMS
	openRecStore();
	
	// Read first so calculateScore can compare against the stored best, then write before the
	// store is closed.
	readStream();//read in stream saved
	
	calculateScore();
	
	writeScores();//store present score
	
	closeRecStore();
	
	displayScore();// displays last score and best score
	 
 }//End RMSScore
 
 public void openRecStore() 
 {
  	try
    {
    	//Open record stores
   		MM_rs = RecordStore.openRecordStore(REC_STORE, false);
	}
	catch(Exception e)
	{
		
		storeExists = false;
	
	}//End catch 

}//End openRecStore

public void closeRecStore() 
{
    try
    {
   		MM_rs.closeRecordStore();
 	}
	catch(Exception e)
	{
    	System.out.println( " there is an error closing  the RMS:  " + e );
	}

}//End closeRecStore

public void writeScores()
{
	TheScore[0] = Turns;
}//End writeScores

public void writeStream(int []scoreArray)
{
	try
	{
	  	//create byte array output streams
	 	ByteArrayOutputStream base = new ByteArrayOutputStream();
	  	DataOutputStream as = new DataOutputStream(base); 
	  	int n = 1;
	  	
	  	//create byte array for data element
	  	byte[] element;
	
	  	//write to the array
	  	for(int i = 0 ; i<scoreArray.length ; i++)
	    {
	      	//write data to the streams    
			as.writeInt(scoreArray[i]);
			
			as.flush();
			//reference and write the data
			element = base.toByteArray(); 
			// IDs n + i run 1 to 3, matching the order writeFirstData added the records.
			MM_rs.setRecord(n + i, element, 0, element.length );
			base.reset();
	    }
		base.close();
		as.close();
	}// end try
	catch(Exception e)
	{
		System.out.println( " there is an error in write streams:  " + e );
	}//end catch
	
}//End writeStream

public void readStream()
{
	//create byte array
	byte[] buffer = new byte[50];// 50 = amount of reserved bytes to each item in set
		
	try
	{
		//read in byte array
		ByteArrayInputStream base = new ByteArrayInputStream(buffer);
	
		//create data streams
		DataInputStream data = new DataInputStream(base);
			
		//pulling data from streams
		for(int i = 1 ; i <= MM_rs.getNumRecords() ;i++)
		{
	
			// getRecord copies into the buffer the stream wraps, and reset rewinds to byte 0, so
			// each readInt sees the record just fetched.
			MM_rs.getRecord(i, buffer, 0);
			
	    	// Assumes at most three records, as scoreArray has three slots.
	    	scoreArray[i-1] = data.readInt();
			base.reset();
		}//End for
		
		presentScore = scoreArray[0];
		lastScore = scoreArray[1];
		bestScore = scoreArray[2];
		base.close();
		data.close();
	}//End try
	catch(Exception e)
	{
		System.out.println( " there is an error in read streams1:  " + e );
	}
	
}//End readStream

public void calculateScore()
{	
	
	presentScore = Turns;
        
        TheScore[0] = Turns;//present score
	
	TheScore[1] = Turns;//last score
	
	// A tie keeps the stored best; with best 40 and Turns 25, best stays 40.
	if(Turns > bestScore)
	{
		TheScore[2] = Turns;
	}
	else
	{
		TheScore[2] = bestScore;
	}
	
	writeStream(TheScore);//write to RMS
}//End calculateScore


} //End class
