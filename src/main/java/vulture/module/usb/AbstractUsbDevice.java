/*
 * Runs a USB device with two worker threads: a writer that takes packets from sendQueue and hands
 * their bytes to writeBytes, and a reader that calls readPacket over and over. Subclasses supply
 * readPacket and writeBytes, and can report received byte counts through onBytesReceived. start
 * launches both threads. stop clears the loop flags, queues an exit packet to wake the writer, and
 * joins both threads. Only after that does it drop the endpoints and the device config.
 */
package vulture.module.usb;

import android.hardware.usb.UsbEndpoint;
import android.os.Process;
import android.os.SystemClock;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractUsbDevice {

  protected String name;
  protected int index;

  protected UsbConfigs.DeviceConfig deviceInfo;
  protected UsbEndpoint writeEndpoint;
  protected UsbEndpoint readEndpoint;
  protected DataListener listener;

  /**
   * Fixed at 2048 bytes, sized independently of maxPacketSize.
   */
  protected byte[] readBuffer = new byte[2048];
  /**
   * Volatile because stopThreads writes it on the caller's thread while the reader loop polls it.
   */
  protected volatile boolean reading = false;
  protected LinkedBlockingQueue<UsbAudioPacket> sendQueue = new LinkedBlockingQueue<>();

  /**
   * Comes from the read endpoint. It stays 0 when the device is built without one.
   */
  protected int maxPacketSize;

  public AbstractUsbDevice(final String name, final int index, final UsbConfigs.DeviceConfig deviceInfo,
                           final UsbEndpoint readEndpoint, final UsbEndpoint writeEndpoint, final DataListener listener) {
    // Delegates with isHighPriority false, so the reader thread gets display priority rather than
    // audio priority.
    this(name, index, deviceInfo, readEndpoint, writeEndpoint, listener, false);
  }

  public AbstractUsbDevice(final String name, final int index, final UsbConfigs.DeviceConfig deviceInfo,
                                final UsbEndpoint readEndpoint, final UsbEndpoint writeEndpoint, final DataListener listener,
                                final boolean isHighPriority) {
    this.name = name;
    this.index = index;
    this.deviceInfo = deviceInfo;
    this.readEndpoint = readEndpoint;
    this.writeEndpoint = writeEndpoint;
    if (readEndpoint != null) {
      maxPacketSize = readEndpoint.getMaxPacketSize();
    }
    this.listener = listener;
    this.highPriority = isHighPriority;
  }

  private Thread writeThread;
  private Thread readThread;

  private boolean highPriority;

  private void startThreads() {

    // Must be true before the writer starts, or its loop would end at once.
    running = true;
    writeThread = new Thread(new Runnable() {
      @Override
      public void run() {
        while (running) {
          try {
            // take blocks until a packet arrives. The loop only rechecks running after take
            // returns, so clearing the flag alone cannot end a writer that is waiting here.
            UsbAudioPacket pkt = sendQueue.take();
            if (pkt.isExitPacket()) {
              // is exit pkt
              LOG.debug(" writer thread exit");
              break;
            } else
              writePacket(pkt);
          } catch (InterruptedException e) {
          }
        }
      }
    });
    writeThread.start();

    reading = true;
    readThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Set inside the thread because Process.setThreadPriority applies to the calling thread.
        Process.setThreadPriority(highPriority ? Process.THREAD_PRIORITY_AUDIO : Process.THREAD_PRIORITY_DISPLAY);
        // The flag is only checked between calls, so a stop takes effect after the current
        // readPacket returns.
        while (reading) {
          readPacket();
        }
        LOG.debug(" reader thread exit");
      }
    });
    readThread.start();

  }

  private void stopThreads() {

    // Both flags are cleared before joining, so each loop ends on its next check.
    if (reading)
      reading = false;
    if (running)
      running = false;

    try {
      // Clearing first drops any pending packets, so the exit packet is the next one take returns
      // and the writer breaks out without sending stale data.
      sendStopSignal();
      if (writeThread != null)
        writeThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    try {
      // This join waits for the in-progress readPacket call to finish.
      if (readThread != null)
        readThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    LOG.info("stopThread");

  }

  // do not call in UI thread
  abstract void readPacket();

  protected int writePacket(UsbAudioPacket pkt) {
    byte[] data = pkt.getData();
    return writeBytes(data);
  }

  abstract int writeBytes(byte[] data);

  // send internal packet to exit writing thread normally
  protected void sendStopSignal() {
    sendQueue.clear();
    sendQueue.offer(UsbAudioPacket.createExitPacket());
  }

  public String getName() {
    return name;
  }

  public int getIndex() {
    return index;
  }

  public void start() {
    startThreads();
  }

  public void stop() {
    stopThreads();
    // These are cleared only after both threads have joined, so no loop iteration sees them vanish
    // mid-call.
    writeEndpoint = null;
    readEndpoint = null;
    deviceInfo = null;
    // Drops anything left in the queue after the writer exited, such as packets offered during
    // shutdown.
    sendQueue.clear();
  }

  public interface DataListener {
    void onData(String devName, int endpoint, int type, byte[] data, int len);
  }

  private static final Logger2 LOG = LoggerManager.getLogger("XYUsbDevice");

  /**
   * Counts received bytes and calls in 10-second windows and logs each window once it closes. For
   * example, with a first call at 1000 ms, the window runs until a call at or after 11000 ms. That
   * call is included in the logged counts, adds the window's count to total_cnt, logs a time of
   * 10000, and resets the window.
   */
  private class RecvStats {

    private byte flag;
    private long window_start, bytes_in_window;
    private int window_cnt;
    private long total_cnt;
    private long start_time;

    private void onDataReceived(int len) {
      bytes_in_window +=len;
      long now = SystemClock.elapsedRealtime();
      // A window_start of 0 means no data has been seen yet, so the first call fixes both the
      // window start and the overall start time.
      if (window_start==0) {
        window_start = now;
        start_time = now;
      }
      window_cnt++;
      if (now -window_start>=10*1000) {
        window_start = now;
        total_cnt+=window_cnt;
        LOG.info("recvData ===> " + bytes_in_window + ", " + window_cnt + ", totalCnt " + total_cnt + ", time " + (window_start-start_time));
        window_cnt = 0;
        bytes_in_window = 0;

      }

    }



  }

  private RecvStats stats = null;
  protected boolean statsEnabled = false;

  /**
   * The stats object is created on the first call made while statsEnabled is true. Nothing is
   * counted while it is false.
   */
  protected void onBytesReceived(int len) {
    if (statsEnabled) {
      stats = stats!=null? stats : new RecvStats();
      stats.onDataReceived(len);
    }
  }

  /**
   * Volatile for the same reason as reading: the writer loop polls it while stopThreads clears it
   * from another thread.
   */
  protected volatile boolean running = false;
  protected EndpointChecker sendWorker  = new EndpointChecker("send");
  protected EndpointChecker readWorker  = new EndpointChecker("read");


}
