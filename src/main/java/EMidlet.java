/*
 * MIDlet entry point that builds a RunnerGame canvas, passing itself, and shows it during
 * construction rather than in startApp; the lifecycle callbacks only log.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class EMidlet
  extends MIDlet {
  private Display display = null;
  // растр для отрисовки
  private RunnerGame canvas;

    public EMidlet() {
      System.out.println("EMidlet.EMidlet()");
      display = Display.getDisplay(this);
      canvas = new RunnerGame(this);
      display.setCurrent(canvas);
    }

    protected void destroyApp(boolean unconditional) {
      System.out.println("EMidlet.destroyApp()");
      // Tells the application manager that the MIDlet is now destroyed.
      notifyDestroyed();
    }

    protected void pauseApp() {
      System.out.println("EMidlet.pauseApp()");
    }

    protected void startApp() {
      System.out.println("EMidlet.startApp()");
    }
}
