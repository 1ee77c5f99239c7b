/*
 * Queues downloads of camera recordings, each named by a camera ID and a record index, and runs
 * them one at a time on a worker thread. Add() appends a TaskItem to the TaskItemList and starts a
 * TaskThread when none is running. The thread takes items with top(), starts the camera download
 * and checks once a second until the progress callback reports down_size reaching total_size.
 * Progress goes to each item's own listener, and the finish listener gets a null item once the
 * queue is empty. Pause(), Resume() and Clear() act on the current worker, and getItem() finds an
 * item whether it is queued or in progress.
 */
package object.p2pipcam.utils;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.camera.CameraList;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RecordDownTask
{
    private static RecordDownTask _instance = null;

    /**
     * Creates the shared instance on first call; the constructor is public as well, so separate
     * instances can also be made.
     */
    public static RecordDownTask getInstance()
    {
        if(_instance == null)
            _instance = new RecordDownTask();
        return _instance;
    }

    /**
     * Receives a TaskItem whenever its download progress changes, while the listener passed to
     * SetFinishListener receives null when the queue runs out.
     */
    public interface IRecordDownListener
    {
        public void OnProgress(TaskItem item);
    }

    /**
     * One queued or running download: the sizes are filled in by the camera's progress callback,
     * and count holds the one-second checks made since the last progress report.
     */
    public class TaskItem
    {
        public String strID;
        public int recordIndex;
        public int total_size;
        public int down_size;
        public int pause; // not use
        public IRecordDownListener listener;
        public Object sender = null;

        public int count;

        /**
         * True only before the item starts: Add() sets both sizes to 0, and the worker replaces
         * total_size with 100 when it begins the item.
         */
        public boolean isWaiting()
        {
            return (down_size == 0 && total_size == 0);
        }

        /**
         * Gives empty text while no total is known; for example 524288 of 2097152 bytes gives "
         * 0.50M / 2.00M".
         */
        public String getText()
        {
            String s =   "";
            if(total_size == 0)
                return s;
            float down = (float)down_size/(1024*1024);
            float total = (float)total_size/(1024*1024);
            s = String.format(" %.2fM / %.2fM", down, total);
            return s;
        }

        /**
         * Shows the wait string until a total is known; otherwise, for example, 1048576 of 4194304
         * bytes gives 1.00 / 4.00 * 100, shown as " 25.0%".
         */
        public String getPercentText()
        {
            String s = "";
            if(total_size == 0)
            {
                s = Pub.getString(R.string.wait);
            }
            else
            {
                float down=((float)down_size/(1024*1024)); //已经下载多少
                float total=((float)total_size/(1024*1024)); //文件长度
                float percent = down/total*100;
                s = String.format(" %.1f%%", percent);
            }
            return s;
        }
    }

    /**
     * FIFO queue guarded by its own monitor; _item keeps the last item removed by top(), so get()
     * still finds a download after it has left the list.
     */
    public class TaskItemList
    {
        private List<TaskItem> _list;
        private TaskItem _item;

        public TaskItemList()
        {
            _item = null;
            _list = new LinkedList<TaskItem>();
        }

        public boolean add(TaskItem data)
        {
            synchronized (this)
            {
                _list.add(data);
                return true;
            }
        }

        /**
         * Removes and returns the head, or returns null when the list is empty, and keeps the
         * removed item as the current one.
         */
        public TaskItem top()
        {
            synchronized (this)
            {
                if (_list.isEmpty())
                {
                    return null;
                }
                else
                {
                    _item = _list.remove(0);
                    return _item;
                }
            }
        }

        /**
         * Checks the current item first and then the queued ones, matching both ID and index; when
         * the same pair was added twice, the first match wins, and null means no match.
         */
        public TaskItem get(String strID, int index)
        {
            synchronized (this)
            {
                if(_item != null && _item.strID.equals(strID) && _item. recordIndex == index)
                    return _item;

                for(TaskItem item : _list)
                {
                    if(item.strID.equals(strID) && item.recordIndex == index)
                        return item;
                }
                return null;
            }
        }

        /**
         * Empties only the queue; RecordDownTask.Clear() resets the current item separately.
         */
        public void Clear()
        {
            synchronized (this)
            {
                _list.clear();
            }
        }
    }

    private TaskItemList taskList;
    private TaskThread _thread;
    /**
     * Loop flag shared with the worker: set true when a worker starts and false once the worker
     * finds the queue empty.
     */
    private boolean _thread_run;

    private IRecordDownListener _finishListener;

    public RecordDownTask()
    {
        taskList = new TaskItemList();
        _thread = null;
        _thread_run = false;
        _finishListener = null;
    }

    /**
     * Queues the item with both sizes at zero, so isWaiting() is true, then starts a worker under
     * this object's lock, which the worker also takes when it takes an item or ends.
     */
    public void Add(String strID, int recordIndex)
    {
        TaskItem item = new TaskItem();
        item.strID = strID;
        item.recordIndex = recordIndex;
        item.total_size = 0;
        item.down_size = 0;
        item.pause = 0;
        taskList.add(item);
        synchronized (this)
        {
            // a worker that is stopping takes no new task, so another one starts
            if(_thread == null || _thread.isStop)
            {
                _thread = new TaskThread();
                _thread_run = true;
                _thread.start();
            }
        }
    }

    public TaskItem getItem(String strID, int recordIndex)
    {
        return taskList.get(strID, recordIndex);
    }

    /**
     * Pause and Resume do nothing when no worker exists, and a new worker always starts unpaused.
     */
    public void Pause()
    {
        if(_thread != null)
            _thread.Pause();
    }

    public void Resume()
    {
        if(_thread != null)
            _thread.Resume();
    }

    /**
     * Stops the worker, drops the queued items and forgets the current one; the running worker
     * leaves its loops at the next isStop check.
     */
    public void Clear()
    {
        if(_thread != null)
            _thread.Stop();
        taskList.Clear();
        taskList._item = null;
    }

    /**
     * True while a worker exists; the worker sets _thread back to null as its last step.
     */
    public boolean isDownloading()
    {
        return (_thread != null);
    }

    public void SetFinishListener(IRecordDownListener listener)
    {
        _finishListener = listener;
    }

    /**
     * Worker that drives one item at a time: it starts the download, then watches the progress
     * that the callback writes into the item.
     */
    class TaskThread extends Thread
    {
        TaskItem item;

        private boolean isPause = false;
        private boolean isStop = false;
        /**
         * Byte count saved when pausing and used as the offset when the download restarts.
         */
        private int down_size=0;

        /**
         * Camera callback: copies progress into the current item, resets the idle counter and
         * passes the item to its listener.
         */
        private ICamera.IDownloadListener downListener = new ICamera.IDownloadListener()
        {
            @Override
            public void OnProgress(ICamera camera, int cur, int total)
            {
                if(item != null)
                {
                    item.down_size = cur;
                    item.total_size = total;
                    item.count = 0;
                    if(item.listener != null)
                        item.listener.OnProgress(item);
                }
            }
        };

        public TaskThread()
        {
            item = null;
        }

        /**
         * interrupt() cuts short a sleep or a wait, so the loop reaches its isStop check sooner.
         */
        public synchronized void Stop()
        {
            isStop = true;
            interrupt();
        }

        public synchronized void Pause()
        {
            isPause = true;
        }

        /**
         * Notifies only when paused, so a Resume() without an earlier Pause() changes nothing.
         */
        public synchronized void Resume()
        {
            if(isPause)
            {
                isPause = false;
                notify();
            }
        }

        private  void onThreadWait()
        {
            try{
                synchronized (this)
                {
                    // a Resume() that came first leaves nothing to wait for
                    while(isPause)
                        wait();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public void run()
        {
            super.run();
            while(_thread_run)
            {
                if(isPause)
                {
                    onThreadWait();
                }

                if(isStop)
                    break;

                synchronized (RecordDownTask.this)
                {
                    item =  taskList.top();
                    if(item == null)
                    {
                        // queue finished: stop the thread (a later Add() starts another) and notify
                        // with a null item
                        _thread_run = false;
                        isStop = true;
                        if(_finishListener != null)
                            _finishListener.OnProgress(null);
                        break;
                    }
                }

                // Looks up the camera by the item's ID each time an item starts.
                BaseCamera camera = CameraList.GetInstance().getCamera(item.strID);
                // A provisional total of 100 keeps the completion check below from passing before
                // the first progress report, since 0 >= 0 would end the item at once.
                item.total_size = 100;
                item.count = 0;

                // Starts at offset 0; progress then arrives through downListener.
                camera.downRecord(item.recordIndex, 0, downListener);

                while(_thread_run)
                {
                    // Pausing stops the camera download, then restarts it from the saved byte
                    // count once resumed.
                    if (isPause)
                    {
                        down_size = item.down_size;
                        camera.stopDownRecord(null);
                        onThreadWait();
                        camera.downRecord(item.recordIndex, down_size, downListener);
                    }
                    if(isStop)
                    {
                        // a worker Add() has replaced leaves the camera to the new one's download
                        if(_thread == this)
                            camera.stopDownRecord(null);
                        break;
                    }

                    // Done once the callback's cur value reaches its total.
                    if( item.down_size >= item.total_size)
                    {
                        break;
                    }

                    // count grows each second and is reset to 0 by every progress callback, so it
                    // measures seconds without progress.
                    item.count++;
                    try{ Thread.sleep(1000); }catch(InterruptedException e){ e.printStackTrace(); }
                    // no progress for a while: restart the download from the current position
                    if(item.count > 5)
                    {
                        item.count = 0;
                        camera.downRecord(item.recordIndex, item.down_size,  downListener);
                    }

                }
                // Waits one second before taking the next item.
                try{ Thread.sleep(1000); }catch(InterruptedException e){ e.printStackTrace(); }
            }
            // Dropping the current item stops getItem() from finding the finished task. Clearing
            // _thread lets the next Add() start a new worker; a worker Add() has replaced leaves both.
            synchronized (RecordDownTask.this)
            {
                if(_thread == this)
                {
                    taskList._item = null;
                    _thread = null;
                }
            }
        }
    }
}
