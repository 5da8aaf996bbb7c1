/*
 * Holds named queues of pop layers and shows one queue at a time. addPopLayer only fills the
 * tag-to-task map. showPopLayer either starts a queue at once or, while another is showing, files
 * the tag in a priority-ordered waiting list, optionally marking the running queue for
 * interruption. The running task reports back through onDialogClose and onFinish, and both may
 * call showWait to start the highest waiting tag. status, currentTask, currentTag and isInterrupt
 * are shared by all these paths, and interrupt resets every one of them together with the map and
 * the waiting list.
 */
package com.velvonex.base.widget.poplayer;

import android.content.Context;
import android.text.TextUtils;

import com.velvonex.base.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * PopLayer 分发器
 */
public final class Dispatcher implements OnDispatchListener {

    /**
     * One queue per tag runs at a time (currentTask, currentTag). Other tags asked to show meanwhile
     * wait in waitArray, highest priority first. They start when the current queue finishes or is
     * interrupted.
     */
    private final Context mContext;


    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_SHOW = 1;

    //分发器的状态，是否正在有展示中的任务
    private int status;

    //是否被打断，高等级浮层打断
    private boolean isInterrupt;

    //队列池
    private HashMap<String, PopLayerTask> tasks = new HashMap<>();

    //当前正在执行中的队列
    private PopLayerTask currentTask = null;
    /**
     * Tag of currentTask, kept so that callbacks and repeat calls can recognise the running queue
     * and remove it from tasks when it finishes.
     */
    private String currentTag = null;

    //弹框等待池
    private LinkedList<String> waitArray = new LinkedList<>();
    /**
     * Maps each waiting tag to its entity, so that addToWait can read priorities while inserting.
     * It is changed together with waitArray on every add and removal.
     */
    private HashMap<String, ShowPopLayerEntity> waitData = new HashMap<>();

    /**
     * The context given here is later passed to each task's showPopLayer.
     */
    public Dispatcher(Context context) {
        this.mContext = context;
        status = STATUS_NORMAL;
    }

    /**
     * Only registers layers and never starts showing. If the tag already exists, the layers are
     * appended to its task, even while that task is running. Otherwise a new task is created and
     * stored, even when the list is empty.
     */
    public void addPopLayer(String tag, List<PopLayer> popLayers) {
        // 外界主动调用addPopLayer可能存在队列已经存在的情况：
        // 1. 只有一个队列正常展示，所以这里即使出现懒加载多次调用addPopLayer，明显没有问题
        // 2. 静默多次调用也是一样的
        if (tasks.containsKey(tag)) {
            PopLayerTask popLayerTask = tasks.get(tag);
            if (popLayerTask != null) {
                for (int i = 0; i < popLayers.size(); i++) {
                    popLayerTask.addPopLayer(popLayers.get(i));
                }
            }
        } else {
            PopLayerTask popLayerTask = new PopLayerTask();
            for (int i = 0; i < popLayers.size(); i++) {
                popLayerTask.addPopLayer(popLayers.get(i));
            }
            tasks.put(tag, popLayerTask);
        }
    }

    /**
     * 给指定key队列加入展示弹框的任务
     *
     * @param tag    要展示的弹框队列key
     * @param queueListener 弹框队列执行结束回调
     */
    public void showPopLayer(String tag, final PopLayerQueueListener queueListener) {
        // An empty or unknown tag still ends the caller's wait: the listener gets
        // onPopLayerQueueEnd at once.
        if (TextUtils.isEmpty(tag) || !tasks.containsKey(tag)) {
            Log.d("no data in pool, can not show");
            if (queueListener != null) {
                queueListener.onPopLayerQueueEnd();
            }
            return;
        }
        PopLayerTask popLayerTask = tasks.get(tag);
        if (popLayerTask == null) {
            Log.d("no data in pool, can not show");
            if (queueListener != null) {
                queueListener.onPopLayerQueueEnd();
            }
            return;
        }
        // Busy branch: a queue is already running, so nothing new is shown here.
        if (status == STATUS_SHOW && currentTask != null) {
            Log.d("popLayer showing now, tag is " + tag + ", currentTag is " + currentTag);
            // The same tag as the running queue only gains another listener, and the queue is not
            // restarted.
            if (tag.equals(currentTag)) {
                popLayerTask.addCallBack(queueListener);
            } else {
                // 此时加入等待
                // 当前如果正在执行任务，但是之后等待队列里面的优先级大于当前队列的优先级，则标记当前正在执行的队列为执行中断
                if (popLayerTask.getPriority() > currentTask.getPriority()) {
                    // Only the flag is set here; the actual switch happens in onDialogClose. For
                    // example, if the current priority is 2 and the new one is 5, the flag is set
                    // when the current queue still has layers. With equal priorities the new tag
                    // just waits.
                    if (currentTask.getPopLayerSize() > 0) {// 正在执行的队列已经结束，则不需要进行中断，直接加入等待队列
                        Log.d("judge the pop showed and will interrupt");
                        isInterrupt = true;
                    }
                }
                popLayerTask.addCallBack(queueListener);
                // The priority is captured now. If the same tag is already waiting, addToWait
                // repositions it.
                addToWait(tag, new ShowPopLayerEntity(tag, popLayerTask.getPriority()));
            }
        } else {
            Log.d("normal show popLayer");
            // status, currentTask and currentTag are set before showPopLayer, because onFinish and
            // onDialogClose read them.
            status = STATUS_SHOW;
            popLayerTask.addCallBack(queueListener);
            // Registering this dispatcher lets the task call onDialogClose and onFinish back here.
            popLayerTask.setOnDispatchListener(this);
            currentTask = popLayerTask;
            currentTag = tag;
            // 展示最高优先级的弹框
            popLayerTask.showPopLayer(mContext);
        }
    }

    // 等待队列的排布规则：
    // 1. 按优先级从高到低排布
    // 2. 算法实际上就是一个插入排序算法
    // 3. 每次需要判断任务是否已经在等待队列中了
    private void addToWait(String tag, ShowPopLayerEntity entity) {
        if (waitArray == null) {
            waitArray = new LinkedList<>();
        }
        Log.d("add to wait array while popLayer show now , and wait array size is " + waitArray.size());
        // 当该队列已经被加入到等待队列时，其优先级可能还会进一步变化，需要更新
        if (waitArray.isEmpty()) { // 最简单的情况：当前等待队列为空，直接加入
            // push inserts at the head, which on an empty list is the same as appending.
            waitArray.push(tag);
            waitData.put(tag, entity);
        } else { // 相对复杂的情况：等待队列不为空
            ShowPopLayerEntity preEntity = waitData.get(tag);
            // 执行已排队任务的重排操作
            if (waitData.containsKey(tag) && preEntity != null) {// 存在重复项，需要重新排布
                Log.d("already owned key by wait array");
                waitArray.remove(preEntity.getTag());
                waitData.remove(preEntity.getTag());
                addToWait(preEntity.getTag(), preEntity);
            } else { // 新项目，不管如何都要进行排布
                int index = 0;

                // Counts the leading entries whose priority is greater than or equal to the new
                // one, so the new tag lands after equal priorities and those keep arrival order.
                // Example: waiting priorities [5, 3, 3, 1] and a new 3 give index 3, producing [5,
                // 3, 3, new 3, 1]. A tag without data is also stepped over.
                for (Iterator<String> iterator = waitArray.iterator(); iterator.hasNext(); ) {
                    String waitingTag = iterator.next();
                    ShowPopLayerEntity waitingEntity = waitData.get(waitingTag);
                    if (waitingEntity != null) {
                        if (waitingEntity.getPriority() >= entity.getPriority()) {
                            index++;
                        } else {
                            break;
                        }
                    } else {
                        index++;
                    }
                }
                waitArray.add(index, tag);
                waitData.put(tag, entity);
            }
        }
    }

    /**
     * Takes the head of waitArray, which is the highest priority because addToWait keeps it
     * sorted, and drops its data entry. Tags no longer in tasks are skipped by recursion, which
     * stops once the list is empty.
     */
    private void showWait() {
        if (waitArray.isEmpty()) {
            return;
        }
        String waitTag = waitArray.pop();
        waitData.remove(waitTag);
        // 当前等待的队列已经不存在，需要排除当前队列，继续寻找下一个
        if (!tasks.containsKey(waitTag) || (currentTask = tasks.get(waitTag)) == null) {
            showWait();
        } else {
            Log.d("show popLayer by wait array");
            currentTag = waitTag; // 这里很重要，触发之后的currentTask都是当前队列。也使得pool回调的任务回调到了
            // The same setup as the normal path in showPopLayer: mark busy, register the callback,
            // then show.
            status = STATUS_SHOW;
            currentTask.setOnDispatchListener(this);
            currentTask.showPopLayer(mContext);
        }
    }

    //关闭所有展示中的浮层，和队列池的缓存数据
    public void interrupt() {
        // Afterwards every queue must be added again with addPopLayer before it can be shown.
        Log.d("interrupt: " + status);
        //当前正在队列中展示loading Dialog或者弹框
        if (status == STATUS_SHOW) {
            status = STATUS_NORMAL;
            // The visible layer is closed before the task itself is interrupted.
            currentTask.closePopLayer();
            currentTask.interrupt();
        }
        isInterrupt = false;
        tasks = new HashMap<>();
        currentTask = null;
        currentTag = null;
        waitArray = new LinkedList<>();
        waitData = new HashMap<>();
    }

    /**
     * The listener is left in place on the running queue. For any other registered tag it is
     * removed from that task.
     */
    public void remove(String tag, PopLayerQueueListener queueListener) {
        if (status == STATUS_SHOW && tag.equals(currentTag)) {
            // do nothing
        } else if (tasks.get(tag) != null) {
            tasks.get(tag).remove(queueListener);
        }
    }

    /**
     * Returns null whenever no queue is showing.
     */
    public PopLayer getShowPopLayerInfo() {
        if (currentTask != null && status == STATUS_SHOW) {
            return currentTask.getShowPopLayerInfo();
        } else {
            return null;
        }
    }

    /**
     * No action is taken when a layer is shown.
     */
    @Override
    public void onShow() {

    }

    /**
     * dialog显示回调
     *
     * @param url 显示dialog的url
     */
    @Override
    public void onDialogShow(String url) {
        // Only logs; no state changes.
        Log.d("Dispatcher onDialogShow, url is " + url);
    }

    /**
     * dialog关闭回调
     *
     * @param url 关闭dialog的url
     */
    @Override
    public void onDialogClose(String url) {
        // Without a pending interrupt only the log runs. With one, the close is used as the point
        // to hand over to the higher-priority queue.
        Log.d("Dispatcher onDialogClose, url is  "+ url + ", isInterrupt state is " + isInterrupt);
        // 判断任务是否需要中断和等待，只有当没有走finish流程的时候，需要看dialog关闭回调
        if (isInterrupt) {
            // Order matters: the running queue is requeued with its own priority before currentTask is
            // cleared. Its tag stays in tasks, so it resumes later, behind the higher-priority
            // queue that caused the interrupt.
            addToWait(currentTag, new ShowPopLayerEntity(currentTag, currentTask.getPriority()));
            status = STATUS_NORMAL;
            // The task is told about the interrupt before this dispatcher drops its reference.
            currentTask.interrupt();
            currentTask = null;
            isInterrupt = false;
            // Example: A (priority 2) is running and B (priority 5) is waiting. After requeueing,
            // the list is [B, A], so B starts now and A follows once B finishes.
            if (!waitArray.isEmpty()) {
                showWait();
            }
        }
    }

    /**
     * 队列执行完成
     */
    @Override
    public void onFinish() {
        // Reached when the running task completes. It frees the dispatcher and starts the next
        // waiting tag, if there is one.
        status = STATUS_NORMAL;
        currentTask = null;
        // The finished tag is removed from tasks before currentTag is cleared. A later
        // showPopLayer for it then ends at once unless addPopLayer adds layers again.
        tasks.remove(currentTag);
        currentTag = null;
        if (!waitArray.isEmpty()) {
            showWait();
        }
    }

    /**
     * 等待排队的浮层实体
     */
    public static class ShowPopLayerEntity {
        /**
         * Tag and priority are fixed when the entry is created, so a waiting tag keeps the
         * priority it was queued with.
         */
        private final String tag;
        private final int priority;

        public ShowPopLayerEntity(String tag, int priority) {
            this.tag = tag;
            this.priority = priority;
        }

        public String getTag() {
            return tag;
        }


        public int getPriority() {
            return priority;
        }
    }
}
