import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class License { 

   
    // log related 
    // ====================================== 
    private static StringBuffer log = new StringBuffer(); 
    private static Random random = new Random(); 
    private static void printLog(String str){ 
        log.append(str+"\n"); 
    } 
   
    // ===================================================================== 
    // Banner versions 
    // ===================================================================== 
    //Returns an AnimatedImage object, which contains the URL and ImageArray 
     private static AnimatedImage getBCBanner(){ 
    //partner-id for BuzzCity Banner Ads 
    String bc_id = "YOUR_PARTNER_ID"; 
    String url = "http://click.buzzcity.net/click.php" + "?partnerid=" + bc_id; 
    String imgurl = "http://ads.buzzcity.net/show.php" + "?partnerid=" + bc_id; 
    Image[] imgs = null; 
    AnimatedImage ai = null; 
    try 
    { 
    imgs = downloadImages(imgurl); 
    ai = new AnimatedImage(url, imgs); 
    } 
    catch (Exception e) 
    { 
    printLog(e.toString()); 
    } 
    return ai; 
    } 

    //Always serves the banner; the arguments are not used 
    public static AnimatedImage getAd(String adType, int adIndex) 
    { 
    System.getProperty("microedition.platform"); 
    printLog("adSelect = " + 1); 
    return getBCBanner(); 
    } 
      
    //=========================================================================== 
    // Key: for every char after the first two, take the last digit of 
    // (char / 10 + char % 8) and concatenate the digits. 
    //=========================================================================== 
     public static String getKey(String code) 
    { 
    char[] c = code.substring(2).toCharArray(); 
    int[] i = new int[c.length]; 
    String s = ""; 
     
    for (int a=0;a<c.length;a++) 
    { 
        i[a] = (int)(((int)
      
    c[a]) / 10 + ((int)c[a]) % 8); 
        i[a] = i[a] - (i[a] / 10) * 10; //get the last digit of the new int 
        s = s + String.valueOf(i[a]); 
    } 
    return s; 
    } 
      
    public static String checkLicense(boolean doCount) 
    { 
    String res = "OK"; 
    try 
    { 
    byte[] data = new byte[100]; 
    char[] c = new char[26]; 
    char[] d = new char[8]; 
    String prefix = "HE"; 
    String token; 
    String privKey; 
    String temp; 
      
    for (int i=0;i<c.length;i++) 
    { 
    c[i] = (char)(i+65); 
    } 
    for (int i=0;i<d.length;i++) 
    { 
    d[i] = (char)c[(int)(Math.abs(random.nextInt()))%c.length]; 
    } 
    //do security checking 
    //======================================================================= 
    // Open a record store called "GameHero" and read the first record in it. 
    //======================================================================= 
    //check RecordStore for token and Key. 
    RecordStore rs = RecordStore.openRecordStore("GameHero", true); 
    if (rs.getNumRecords() != 1) 
    { 
    //create new record based on the following: 
    //====================================== 
    // Generate a new random token 
    // ============= 
    //Format: HE******** 
    token = prefix + new String(d); 
    privKey = "########"; 
    int count = 0; 
    rs.closeRecordStore(); 
      
    //save to Record Store... 
    saveRecord(token,privKey,1); 
      
    //now we need to get the private key. 
    privKey = getKey(token); 
    } 
    else 
    { 
    //get token and keys 
    int index = rs.getRecord(1, data, 0); 
    temp = new String(data,0,index); 
    int pos1 = temp.indexOf(":"); 
    int pos2 = temp.indexOf("-"); 
    token = temp.substring(0,pos1); 
    privKey = temp.substring(pos1+1,pos2); 
    int count = Integer.parseInt(temp.substring(pos2+1)); 
    rs.closeRecordStore(); 
     
    //contains ######## 
    if(privKey.equals("########")) 
    { 
    if (count>=50) 
    { 
    res = token;//return the token 
    } 
    else 
    { 
    if (doCount) //if doCount is true, update the counter 
    { 
    //update the counter 
    count++; 
    saveRecord(token,privKey,count); 
     
    //Trial Run 
    res = "TRIAL"; 
     
    } 
    else //return the token if doCount is false! 
    { 
    res = token; 
    } 
     
    } 
       
    } 
   
    } 
    //======================================================================= 
    } 
    catch(Exception e) 
    { 
    printLog(e.toString()); 
    } 
    return res; 
    } 
      
    public static void saveRecord(String token, String key, int counter) 
      { 
        try 
        { 
           String recordStoreName = "GameHero"; 
           //open the record store.. 
           if (RecordStore.listRecordStores() != null) 
          { 
             //record store exists... 
             try 
             { 
                RecordStore.deleteRecordStore(recordStoreName); 
             } 
             catch (Exception e) 
             { 
                printLog(e.toString()); 
             } 
          } 
              
         // create the record store. 
         RecordStore recordStore = RecordStore.openRecordStore("GameHero", true ); 
              
         //save token, key and counter. 
               
         byte[] b; 
         String data = token + ":" + key + "-" + counter; 
         b = data.getBytes(); 
               
         recordStore.addRecord(b, 0, b.length); 
               
         recordStore.closeRecordStore(); 
       } 
       catch (Exception e) 
       { 
         printLog(e.toString());       } 
      } 
       
     /** 
       Resets the trial counter to zero. 
     **/ 
      public static void clearTrialRecord() 
      { 
        try 
        { 
    byte[] data = new byte[100]; 
    String privKey; 
    String token; 
    String temp; 
   RecordStore rs = RecordStore.openRecordStore("GameHero", true); 
   if (rs.getNumRecords() == 1) 
   { 
    int index = rs.getRecord(1, data, 0); 
    temp = new String(data,0,index); 
    int pos1 = temp.indexOf(":"); 
    int pos2 = temp.indexOf("-"); 
    token = temp.substring(0,pos1); 
    privKey = temp.substring(pos1+1,pos2); 
    Integer.parseInt(temp.substring(pos2+1)); 
   rs.closeRecordStore(); 
    if(privKey.equals("########")) 
    { 
    saveRecord(token,privKey,0); 
    } 
   } 
   } 
  catch(Exception e) 
   { 
    printLog(e.toString()); 
   } 
      } 
       
  private static Image[] downloadImages(String url) throws IOException { 
    HttpConnection conn = null; 
    DataInputStream dis = null; 
    Image imgs[] = null; 
    
    try 
    { 
        byte[] data = null; 
      
         //Open an HTTP Connection object 
         conn = (HttpConnection) Connector.open( url ); 
      
        //Check if http response status is not ok 
         int status = conn.getResponseCode(); 
         
        if ( status != HttpConnection.HTTP_OK && status != HttpConnection.HTTP_MOVED_TEMP) 
      { 
        throw new IOException("HTTP Response Code = " + status); 
      } 
      
     //Check if http content type is image 
     int imageLen = (int) conn.getLength(); 
       
     String contentType = conn.getType(); 
     String ext = ".jpg"; 
     
     printLog("loadImage status=" + status + " type=" + contentType + " len=" + imageLen); 
     if (contentType.equals("image/png")) 
        {//png 
          ext = ".png"; 
        } 
        else if (contentType.equals("image/jpeg")) 
        {//jpeg 
          ext = ".jpg"; 
        } 
        else if (contentType.equals("image/gif")) 
        {//gif 
          ext = ".gif"; 
        } 
        //Get the image as a stream and create an Image object out of it 
        // Store the image data in a byte array 
         dis = conn.openDataInputStream(); 
      
        if (imageLen > 40960) 
        { 
            throw new IOException("Image too large: " + imageLen); 
        } 
        
        if (imageLen <= 0) 
        { //cannot retrieve the content length properly 
               imgs = null; 
               byte temp = 0; 
                boolean keepGoing = true; 
                int length = 0; 
                 //Limit of 40960 bytes 
                data = new byte[40960]; 
              
                while (keepGoing && length < data.length) 
              { 
                  try 
                   { 
                       temp = dis.readByte(); 
                       data[length++] = temp; 
                    } 
                   catch (EOFException e) 
                  { 
                       keepGoing = false; 
                    } 
                } 
           
                printLog("count="+length); 
                 imgs = new Image[1]; 
                 imgs[0] = Image.createImage(data, 0, length); 
              } 
              else 
             { 
               if (ext.equals(".gif")) 
               {//GIF 
                  printLog("GifDecoder"); 
                  GifDecoder decoder = new GifDecoder(); 
                  if (dis == null) { 
                      printLog("is is null"); 
                   } 
                   int status2 = decoder.decode(dis); 
                   int frameCount = decoder.getFrameCount(); 
                   printLog("status="+status2+" frameCount="+frameCount); 
                    imgs = new Image[frameCount]; 
                    for (int v=0;v<frameCount;v++) 
                    { 
                     imgs[v] = decoder.getFrame(v); 
                    } 
                  } 
                else 
                { 
                  data = new byte[imageLen]; 
                  dis.readFully(data); 
                   imgs = new Image[1]; 
                    imgs[0] = Image.createImage(data, 0, data.length); 
                 } 
               } 
    } 
     finally 
      { 
       if (dis != null) dis.close(); 
        if (conn != null) conn.close(); 
      } 
      return imgs; 
  } 
}
