/*
 * Timer task that, on each tick, advances a RunnerGame's timing fields directly on that object.
 * Some counters move on every tick, and others only while a game flag allows. The stun timer is
 * the only one that counts down.
 */
import java.util.TimerTask;

final class TickTask
    extends TimerTask {
  private final RunnerGame canvas;

  TickTask(RunnerGame game) {
    canvas = game;
  }

  // продвигает игровые счетчики на один тик таймера
  public final void run() {
    canvas.redrawRequest++;
    canvas.runTicks++;
    canvas.hitCount++;
    canvas.airTime++;
    canvas.pauseTimer++;
    canvas.scoreTicks++;
    if(canvas.cageReady)
      canvas.frameCounter++;
    if(canvas.cageEscaping)
      canvas.cageStepTimer++;
    // Scene time passes only while setup is pending and play has not started.
    if(canvas.needsInit && !canvas.gameStarted)
      canvas.sceneTimer++;
    if(canvas.fallen)
      canvas.extraCounter++;
    if(!canvas.showScore)
      canvas.popupCounter++;
    // This counts down, unlike the others.
    if(canvas.stunned)
      canvas.stunTimer--;
    canvas.powerTimer++;
    canvas.frameTick++;
    // Needs more than one life and a ready rocket.
    if(canvas.lives > 1 && canvas.rocketReady)
      canvas.rocketTimer++;
    if(canvas.hitFlag && canvas.lives > 0)
      canvas.hitTimer++; // счетчик
    if(canvas.gameStarted)
      canvas.pendingCount++;
    if(canvas.resetSprites)
      canvas.wobbleTimer++;
  }
}
