/*
 * A background thread that keeps printing backspace, space, backspace to standard output, each
 * time erasing the last console character, until stopRunning clears running. On OS names
 * containing 95 or 98 it waits 125 ms between writes, otherwise 2 ms.
 */
package Build390;

class eraseThreadClass extends Thread
{
   boolean running = true;
   public void run()
   {
   	boolean win98 = 
      (System.getProperty("os.name").indexOf("95") > -1)| 
      (System.getProperty("os.name").indexOf("98") > -1);
      
      if (win98)
      {
         while (running)
         {
            System.out.print("\b \b");
            try
            {
               Thread.sleep(125);
            }
            catch(InterruptedException ie)
            {
               ie.printStackTrace();
            }
         }
      }
      else
      {
         while (running)
         {
            System.out.print("\b \b");
            try
            {
               Thread.sleep(2);
            }
            catch(InterruptedException ie)
            {
               ie.printStackTrace();
            }
         }
      } 
   }
   
   public void stopRunning()
   	{
   		running = false;	
   	}
}
