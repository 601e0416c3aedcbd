/*
 * Runs a paid-item purchase flow over SMS for a MIDlet: configure loads item names, fees and codes
 * from one resource file, per-code prices and reply data from a channel file, and saved progress
 * from a record store. select puts an item in the ask state, paint draws the screen for the
 * current state, and on the sending state paint starts a thread whose run records one message.
 * Each recorded message updates that item's sent count and the running total, then saves both so
 * the next load resumes partway through an item. Prices are found by matching an item's code
 * against the channel codes, so the channel file must be loaded before any price or count is asked
 * for.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

public class SmsPayment implements Runnable {	
	private String key;
	/**
	 * Item arrays are parallel: index i in itemNames, itemFees, itemCodes and sentCounts describes
	 * the same item.
	 */
	private String[] itemNames; //道具名称	
	private byte[] itemFees; //道具费用
	private byte[] itemCodes; //计费代码
	private byte[] sentCounts;//已发送次数
	
	/**
	 * Channel arrays are parallel too, filled up to matchCount; codeIds[k] is the code whose price
	 * and reply data sit at index k.
	 */
	private String[] replyTexts;
	private String[] replyNumbers;
	private byte[] itemPrices;
	private byte[] codeIds; 
	
	private int matchCount=0;//匹配的种类个数
	private String servicePhone;
	private boolean showService;	
	
	/**
	 * paint switches on the literal values of these states; it also uses 100 for a send in
	 * progress, which has no named field.
	 */
	public int stateIdle=0;
	public int stateAsk=1;
	public int stateSending= 2;
	public int stateWait= 3;
	public int stateFailed= 4;
	public int stateDone= 5;
	public int state=stateIdle;
	public static int modeTrial=0;
	public static int modeFull=1;
	public int mode=modeTrial;
	
	public int currentItem=-1;
	public int paidTotal=0;
	
	
	
	private int payLimit=0;
	private int screenWidth;
	private int screenHeight;
	
	public int cursor=-1;
	private int scrollY=0;
	private String gameCode="001";
	private MIDlet midlet;
	
	public void setScrollY(int y) {
		scrollY=y;
	}
	
	/**
	 * In the ask and resend screens, trial mode puts the confirm label on the left and back on the
	 * right; full mode swaps them.
	 */
	public void paint(Graphics g) {
		switch(state) {
		case 1:        	 
        	g.setClip(0,0,screenWidth,screenHeight);    
        	if(isOverLimit())
			drawWrapped(g, "您已经付满"+payLimit+"元的付费上限，可以免费购买此功能，点击'确定'继续。", 
					screenWidth-20, 10, 10, 25, scrollY);
        	else
			drawWrapped(g, "共需发送"+getSmsCount(currentItem)+"条短信，信息费"+getPrice(currentItem)+"元/条(不含通信费)。\n已成功发送"+sentCounts[currentItem]+"条，\n将要发送第"+(sentCounts[currentItem]+1)+"条,点击'确定'继续。", 
				screenWidth-20, 10, 10, 25, scrollY);
        	if(mode==modeTrial) {
        		g.drawString("返回",screenWidth-25,screenHeight-25,Graphics.TOP  | 
                        Graphics.HCENTER);
        		g.drawString("确定",25,screenHeight-25,Graphics.TOP  | 
                        Graphics.HCENTER);
        	} else {
        		g.drawString("返回",25,screenHeight-25,Graphics.TOP  | 
                        Graphics.HCENTER);	
        		g.drawString("确定",screenWidth-25,screenHeight-25,Graphics.TOP  | 
                        Graphics.HCENTER);	
        	}
        		
	    	break;
		case 100:        	 
        	g.setClip(0,0,screenWidth,screenHeight);    
        	drawWrapped(g, "发送中...", 
					screenWidth-20, 10, 10, 25, scrollY);
	    	break;
		
		case 2:      
			// Switching to 100 before starting the thread keeps later repaints from starting a
			// second thread for the same message.
			state=100;
			new Thread(this).start();
			break;
			
		case 3:        	 
        	g.setClip(0,0,screenWidth,screenHeight);            	
			drawWrapped(g, "发送第"+(sentCounts[currentItem]+1)+"条信息失败,需要重新发送么?", 
					screenWidth-20, 10, 10, 25, scrollY);
			if(mode==modeTrial) {
        		g.drawString("返回",screenWidth-25,screenHeight-25,Graphics.TOP  | 
                        Graphics.HCENTER);
        		g.drawString("确定",25,screenHeight-25,Graphics.TOP  | 
                        Graphics.HCENTER);
        	} else {
        		g.drawString("返回",25,screenHeight-25,Graphics.TOP  | 
                        Graphics.HCENTER);	
        		g.drawString("确定",screenWidth-25,screenHeight-25,Graphics.TOP  | 
                        Graphics.HCENTER);	
        	}
			
			break;
		case 4:        	 
        	g.setClip(0,0,screenWidth,screenHeight);            	
    		if(isOverLimit())        		
				drawWrapped(g, "请保存游戏,以保证购买项目生效,请返回游戏!",screenWidth-20, 10, 10, 25, scrollY);
    		else
        		drawWrapped(g, "信息发送成功!请保存游戏,以保证购买项目生效",screenWidth-20, 10, 10, 25, scrollY);		
			break;
		case 5:        	 
        	g.setClip(0,0,screenWidth,screenHeight);        	 	
    		if(isOverLimit())        		
				drawWrapped(g, "请保存游戏,以保证购买项目生效,请返回游戏!",screenWidth-20, 10, 10, 25, scrollY);
    		else
        		drawWrapped(g, "信息发送成功!请保存游戏,以保证购买项目生效,请返回游戏!",screenWidth-20, 10, 10, 25, scrollY);
    		if(mode==modeTrial) {        		
        		g.drawString("确定",25,screenHeight-25,Graphics.TOP  | 
                        Graphics.HCENTER);
        	} else {        		
        		g.drawString("确定",screenWidth-25,screenHeight-25,Graphics.TOP  | 
                        Graphics.HCENTER);	
        	}			
			
			break;
		}
	}
	
	/**
	 * Looks up the channel row for the current item's code and records one message against it.
	 */
	public void run() {
		state=100;
		int k=findIndex(itemCodes[currentItem]);
		sendSms(replyNumbers[k],replyTexts[k]);
	}
	
	/**
	 * Only a waiting state moves on; the next paint then sees the sending state and starts the
	 * thread.
	 */
	public void advanceToSent() {		
		if(state==stateWait)
			state=stateSending;
	}
	
	public void cancelWait() {		
		if(state==stateWait)
			state=stateIdle;
	}
	
	/**
	 * Order matters: key must be set before loadChannel matches on it, and loadItems must run
	 * before loadPaymentDb, which sizes its loops by itemCodes.
	 */
	public void configure(MIDlet midlet, String gameCode, String key, String itemsFile,String channelFile,String servicePhone,boolean showServicePhone
			,int limit,int paymentMode,int maxWidth,int maxHeight) {
		screenWidth=maxWidth;
		screenHeight=maxHeight;		
		this.key=key;
		matchCount=0;
		payLimit=limit;
		mode=paymentMode;
		this.midlet=midlet;
		this.gameCode=gameCode;		
		setServicePhone(servicePhone);
		setShowService(showServicePhone);		
		loadItems(itemsFile);		
		loadChannel(channelFile);
		loadPaymentDb();
	}
	
	/**
	 * A limit of 0 means no limit; e.g. limit 10 with 10 already paid returns true.
	 */
	public boolean isOverLimit() {
		return (paidTotal>=payLimit&&payLimit!=0);
	}
	
	  /**
	   * Expected layout: one count byte, then per item a length-prefixed UTF-8 name, a fee byte
	   * and a code byte.
	   */
	  public void loadItems(String fileName) {
	        try
	        {
	            Object obj = new Object();
	            InputStream in = SmsPayment.class.getResourceAsStream("/"+fileName);     
	            byte count=(byte)in.read();
	            itemNames=new String[count];
	    		itemFees = new byte[count];
	    		itemCodes = new byte[count]; 		
	    		sentCounts=new byte[count];
	            for (int loop = 0; loop < count ; loop++)
	            {               
	            	itemNames[loop]=readUtf8(in);	                
	            	itemFees[loop]= (byte)in.read();
	            	itemCodes[loop]=(byte)in.read();
	            	// Counts start at zero here and are overwritten by loadPaymentDb when saved
	            	// data exists.
	            	sentCounts[loop]=0;	               
	            }	
	            
	            in.close();
	            in=null;
	            System.gc();
	        }
	        catch(Exception e)
	        {
	            System.out.println("LoadSMC Err: " + e.toString());
	        }
	    }

	/**
	 * Layout: a two-byte little-endian entry count, one byte giving the array capacity, then
	 * entries of key string, code byte, reply text, reply number and price byte.
	 */
	public void loadChannel(String fileName) {
		short temp = 0;
		byte[] bytes = new byte[2];
		boolean matched=false;
		try {
			Object obj = new Object();
			InputStream in = SmsPayment.class.getResourceAsStream("/" + fileName);
			bytes[0] = (byte) in.read();
			bytes[1] = (byte) in.read();
			// Little-endian: bytes 0x2C, 0x01 give 0x012C, so 300 entries.
			temp = (short) (((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff));
			byte count = (byte) in.read();
			replyTexts = new String[count];
			replyNumbers = new String[count];
			itemPrices = new byte[count];
			codeIds = new byte[count];
			for (int loop = 0; loop < temp; loop++) {
				// Keys compare without case, so "ab" matches "AB".
				if (readUtf8(in).toLowerCase().equals(key.toLowerCase())) {
					matched=true;
					codeIds[matchCount] = (byte) in.read();
					replyTexts[matchCount] = readUtf8(in);
					replyNumbers[matchCount] = readUtf8(in);
					itemPrices[matchCount] = (byte) in.read();
					matchCount++;
					// Reading stops once every slot of the capacity-sized arrays is filled.
					if (matchCount >= codeIds.length)
						break;					
				} else {
					// Unmatched entries are read field by field and thrown away so the stream
					// stays aligned on the next key.
					in.read();
					readUtf8(in);
					readUtf8(in);
					in.read();	
				}
			}
			in.close();
			in=null;
			// With no entry for the given key, the file is read again from the start against a
			// fixed key.
			if(!matched) {				
				key="N7610";
				Object obj2 = new Object();
				InputStream in2 = SmsPayment.class.getResourceAsStream("/" + fileName);
				bytes[0] = (byte) in2.read();
				bytes[1] = (byte) in2.read();
				temp = (short) (((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff));
				count = (byte) in2.read();
				for (int loop = 0; loop < temp; loop++) {
					if (readUtf8(in2).toLowerCase().equals(key.toLowerCase())) {
						codeIds[matchCount] = (byte) in2.read();
						replyTexts[matchCount] = readUtf8(in2);
						replyNumbers[matchCount] = readUtf8(in2);
						itemPrices[matchCount] = (byte) in2.read();
						matchCount++;
						if (matchCount >= codeIds.length)
							break;					
					} else {
						in2.read();
						readUtf8(in2);
						readUtf8(in2);
						in2.read();	
					}
				}
				in2.close();
				in2=null;
			}
			System.gc();

		} catch (Exception e) {			
			//通道文件读取失败时忽略
		}
	}
	
	public int getItemCount() {
		return itemFees.length;
	}
	
	public void setServicePhone(String servicePhone) {
		this.servicePhone=servicePhone;
	}
	
	public void setShowService(boolean bar) {
		showService=bar;
	}
	
	/**
	 * oldCursor is kept in the public cursor field so the caller can restore its menu position.
	 */
	public void select(int index,int oldCursor) {
		currentItem=index;
		state=stateAsk;
		cursor=oldCursor;
	}
		
	
	//记录一次发送,更新累计消费和状态(不实际发送短信)
	private void sendSms(final String number,final String word)
    {
	         // Each call counts one message and adds that item's per-message price to the total.
	         sentCounts[currentItem]++;
	         paidTotal+=getPrice(currentItem);	         
	         // After the last message of an item its count resets to 0 and the state becomes 4,
	         // whose screen reports success; otherwise it returns to ask for the next message.
	         if(sentCounts[currentItem]>=getSmsCount(currentItem)) {	        			 
	        	 sentCounts[currentItem]=0;
	        	 state=stateFailed;
	         }	 else
	        	 state=stateAsk;
	         savePaymentDb();
    }
	
	public String describeItem(int index) {
		String result=itemNames[index]+",信息费"+getPrice(index)+"元/条(共发送"+getSmsCount(index)+"条短信,合计"+getFee(index)+"元),不含通信费。";
		if(showService)
			result+="\n客服电话:"+servicePhone;			
		
		return result;		
    }
	
	public String getItemTitle(int index) {
		String result="";		
		result=itemNames[index];
		if(showService)
			result+="\n客服电话:"+servicePhone;
		return result;		
    }
	
	/**
	 * Message count is the total fee divided by the per-message price: fee 6 at price 2 gives 3
	 * messages.
	 */
	public int getSmsCount(int index) {
		return getFee(index)/getPrice(index);
	}
	
	public int getFee(int index) {
		return itemFees[index];		
    }
	
	/**
	 * Price comes from the channel row whose code matches the item's code, not from the item's own
	 * index.
	 */
	public int getPrice(int index) {
		int pricesIndex=findIndex(itemCodes[index]);	
		return itemPrices[pricesIndex];
	}
	
	 /**
	  * Returns the first matching index, or -1 when no channel code matches.
	  */
	 private int findIndex(int code) {
	        int pricesIndex = -1;
			for (int loop = 0; loop < codeIds.length; loop++) {
				if (codeIds[loop] == code) {
					pricesIndex = loop;
					break;
				
				}
			}
			return pricesIndex;
	 }
	
	 /**
	  * Strings are stored as a two-byte little-endian length followed by that many UTF-8 bytes; on
	  * a read error this returns null.
	  */
	 private String readUtf8(InputStream in)
	    {
	        String result = null;
	        try
	        {
	        byte[] bytes = new byte[2];
			in.read(bytes);
			short len = (short) (((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff));
	            byte[] utf8bytes = new byte[len];
	            in.read(utf8bytes, 0, len);
	            result = new String(utf8bytes, "UTF-8");
	        }
	        catch(Exception e)
	        {
	            System.out.println("GetUTF8String Err: " + e.toString());
	        }
	        return result;
	    } 
	 
	 private final void loadPaymentDb() {  
		  RecordStore dataBase;
		  try {
			  dataBase = RecordStore.openRecordStore("PaymentDB", true);
			  String newData2 = new String();
			  // A new store gets one '0' character per item in record 1 and a single zero byte for
			  // the total in record 2.
			  if (dataBase.getNumRecords() == 0) {
				  System.out.println("init db");
			  for (int loop = 0; loop < itemCodes.length; loop++) {	         
		        	newData2 += "0";
		        }
		        byte[] save2 = newData2.getBytes();
		        byte[] save3=new byte[1];
		        
		        dataBase.addRecord(save2, 0, save2.length);
		        dataBase.addRecord(save3, 0, save3.length);
			  }
		        dataBase.closeRecordStore();
		        
		        // Reopened after the possible initialisation so records 1 and 2 are known to
		        // exist.
		        dataBase = RecordStore.openRecordStore("PaymentDB", false);
		     
		        byte data2[] =null;
		        data2=dataBase.getRecord(1);
		        
		         
		        for (int loop = 0; loop < itemCodes.length; loop++) {	
		        
		        // Each character is a digit; subtracting 48, the code of '0', turns '3' back into
		        // 3.
		        sentCounts[loop] = (byte) (data2[loop] - 48);
		        }
		        
		          
		    	data2 = null;
		        byte[] data = dataBase.getRecord(2);
		        
		        paidTotal = data[0];
		        System.out.println("累计消费="+paidTotal);
		        
		        dataBase.closeRecordStore();		       
		                 
		  } catch (Exception ex) {
		  System.out.println("GetPaymentDB error: " + ex.toString());
		  } 
	 }
	  
	 private final void savePaymentDb() {		  
		  RecordStore dataBase;
		  try {
			  
		  dataBase = RecordStore.openRecordStore("PaymentDB", false);
		  String newData2 = new String();
	       
	        // Writes only when the store already holds records, which loadPaymentDb ensures on
	        // first run.
	        if (dataBase.getNumRecords() > 0) {            
	            for (int loop = 0; loop < itemCodes.length; loop++) {
	            	
	                
	            	// Each count is appended as its decimal text, matching the digit form
	            	// loadPaymentDb reads back.
	            	newData2 += sentCounts[loop];
	            }
	            byte[] save2 = newData2.getBytes();
	            dataBase.setRecord(1, save2, 0, save2.length);	    
	            
	            
	            
	            byte[] save = new byte[1];
	            // The total is stored in one byte.
	            save[0] = (byte) paidTotal;
	            dataBase.setRecord(2, save, 0, save.length);
	            
		  }
	        dataBase.closeRecordStore();
		  } catch (Exception ex) {
		  System.out.println("UpdatePaymentDB error: " + ex.toString());
		  
			 
		  }
	}
	
	 /**
	  * Returns the index just past a newline, the index of the first character that would overflow
	  * width, or 0 when the whole text fits. With characters 6 wide and width 20, widths run 6,
	  * 12, 18, 24, so it returns 3.
	  */
	 public int findWrapIndex(String text, Font f, int width)
	    {
		 	int totalWidth=0;
		 	for(int loopChar=0;loopChar<text.length();loopChar++) {
		 		char  c=text.charAt(loopChar);
		 		if(c=='\n')
		 			return loopChar+1;
		 		else {
		 			totalWidth+=f.charWidth(c);
		 			if(totalWidth>width)
		 				return loopChar;
		 		}
		 	}
	       
	        return 0;
	    }
	 
	 /**
	  * Draws src as wrapped lines tab pixels apart starting at py and returns the line count; the
	  * last argument is passed to setColor.
	  */
	 public int drawWrapped(Graphics g,  String src, int width, int px, int py, int tab
				,int top)
		    {
		        int lines = 0;
		        int ty=py;
		        g.setColor(top);
		        while(true)
		        {
		            int idx = findWrapIndex(src, g.getFont(), width);
		            // A result of 0 means the rest of src fits on one line, so it is drawn and the
		            // loop ends.
		            if(idx == 0)
		            {
		                if(py >= ty&&py<screenHeight)
		                	g.drawString(src, px, py, 0);
		                lines++;
		                return lines;
		            }
		            int llen = 0;
		            String line=null;
		                llen = idx;
		            // When the break came from a newline, that newline is dropped from the drawn
		            // line but still consumed from src.
		            if(src.charAt(llen-1)=='\n')
		            	line = src.substring(0, llen-1);
		            else
		            	line = src.substring(0, llen);
		            
		            // Lines below the screen are counted but not drawn.
		            if(py >= ty&&py<screenHeight)
		            {
		            g.drawString(line, px, py, 0);
		            }
		            lines++;
		            src = src.substring(idx, src.length());
		            py += tab;
		        }
		    } 
	 
	 public boolean testConnection() {
		 boolean result=true;
		 //conn为空,send总会抛出异常
		 MessageConnection conn=null;
		 try {	
				 conn.send(null);
		 } catch (Exception e) {result=false;}			 	
		 return result;
			
	 }
}
