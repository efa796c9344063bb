/*
 * Base class for rewarded-video workers that preload one ad and later show it, while subclasses
 * supply the SDK-specific load (doRealVideoWork) and show (showVideoWork) steps. isReadyAd
 * initializes on first use, then either reports a loaded ad or starts preLoadAd. preLoadAd checks
 * the InitWorker service and request backoff, then posts the load to the main-thread executor
 * under a loading flag. Subclasses report results through markAdLoadResult, which drives the retry
 * backoff, and through markAdStartPlay, which uses up the loaded ad. Caller listeners are held
 * through SoftReferences, and report methods also forward to an AdBurieder created for each show.
 */
package com.zentelio.miniworld.ad.internal;

import android.app.Application;

import com.zentelio.miniworld.ad.AdServiceFactory;
import com.zentelio.miniworld.ad.LogUtils;
import com.zentelio.miniworld.ad.MainThread;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PreloadVideoAdWorker implements AdListener.PreloadAdListener<ExtraArg,ExtraArg> , AdActionWorker.AdBurieder, AdApi.MiniAdLoadListener, AdApi.MiniAdShowListener {

    public static final String key_channel_id = "channel_id";

    private final String TAG = "PreloadVideoAdWorker";
    protected Application application;
    /**
     * 激励视频是否已经加载成功
     */
    private AtomicBoolean hasLoad = new AtomicBoolean(false);

    /**
     * Only one load runs at a time. It is cleared only in markAdLoadResult, so a subclass must
     * call that on every load outcome, or no later preload will start.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    protected  String appId;

    /**
     * 上一次展示广告的时间戳
     */
    private long lastTime = 0;
    /**
     * requestTime is when the last request was accepted. fairRequestTime is when the last load
     * failed, and it is 0 after a success.
     */
    protected long requestTime = 0,fairRequestTime = 0;

    private AtomicBoolean stop = new AtomicBoolean(false);

    /**
     * Makes init(adArg) run only on the first isReadyAd call.
     */
    private AtomicBoolean init = new AtomicBoolean(false);
    protected boolean playFinish;
    /**
     * Number of requests accepted since the last failure. It selects the backoff delay and is
     * reset on a successful load.
     */
    private int attempt = 0;
    protected ExtraArg arg;
    protected AdActionWorker.AdBurieder adBurieder ;

    /**
     * Soft references do not keep caller listeners alive, so a collected listener just stops
     * receiving callbacks.
     */
    private Reference<AdApi.MiniAdShowListener> showReference;
    protected Reference<AdApi.MiniAdLoadListener> loadReference;

    protected AdApi.MiniAdShowListener getShowListener(){
        return showReference == null ? null: showReference.get();
    }

    protected AdApi.MiniAdLoadListener getLoadListener(){
        return loadReference == null ? null: loadReference.get();
    }

    public void setAppId(String appId){
        this.appId = appId;
    }

    @Override
    public void init(BaseAdArg adArg) {
        // Needs an adArg whose activity is not null, or this throws NullPointerException.
        this.application = adArg.getActivity().getApplication();
    }

    @Override
    public boolean isReadyAd(final ExtraArg adArg) {
        if (init.compareAndSet(false,true)) {
            init(adArg);
        }
        // A loaded ad is reported to the listener right away. Otherwise the listener is stored for
        // the later loadAdSuccess or loadAdFair. A stored listener stays in place when the new arg
        // has none.
        if (hasLoad.get()){
            if (adArg.loadListener != null){
                adArg.loadListener.loadAdSuccess();
            }
            return true;
        }else {
            if (adArg.loadListener != null){
                loadReference = new SoftReference<>(adArg.loadListener);
            }
            preLoadAd(adArg);
            return false;
        }

    }

    /**
     * 查询初始化服务，可能为 null
     */
    protected InitWorker queryInitWorker(){

        return AdServiceFactory.getInstance().getService(InitWorker.class);
    }

    protected boolean hasInit(){
        InitWorker initWorker = queryInitWorker();
        return initWorker != null ? initWorker.hasInit() : false;
    }

    @Override
    public void preLoadAd(final ExtraArg adArg) {
        // If no InitWorker service is registered, the SDK counts as not initialized.
        if (!hasInit()){
            LogUtils.i(" ad sdk do not init ");
            return;
        }
        // The throttle runs before the loading check, so an accepted request stamps requestTime
        // even when a load is already running and nothing new starts.
        if (!isValidRequest()){
            return;
        }
        if (loading.compareAndSet(false,true)) {
            LogUtils.i(" video ad do preload work");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    doRealVideoWork(adArg);
                }
            };
            MainThread.get().execute(runnable);
        }
    }

    /**
     * Refuses a request within 2000 ms of the last accepted one. After a failure the wait is
     * 3000*(attempt+1): 3000, 6000, 9000, 12000 and 15000 ms for attempts 0 to 4, then 120000 ms.
     * For example, with attempt 2 a request 8000 ms after the failure is refused (9000 needed). At
     * 9500 ms it is accepted and attempt becomes 3.
     */
    protected boolean isValidRequest(){
        long now = System.currentTimeMillis();
        if (now - requestTime < 2000){
            LogUtils.i(" ad request too frequently ");
            return false;
        }else if (fairRequestTime > 0){
            //ad request fair before
            long delay = 3000;
            if (attempt < 5){
                delay = delay * (attempt + 1);
            }else {
                delay = 120000;
            }
            if (now - fairRequestTime < delay){
                LogUtils.i(" ad fair request too frequently   "+attempt+" , "+delay);
                return false;
            }
            attempt ++;
        }
        requestTime = now;
        return true;
    }

    /**
     * Shows must be at least 1000 ms apart. lastTime moves only when a show is accepted, so
     * repeated refused clicks do not extend the wait.
     */
    protected boolean isValidShow(){
        long now = System.currentTimeMillis();
        long duration = now - lastTime;
        if (duration < 1000){
            ToastShowUtil.show("请勿重复点击,播放广告按钮");
            return false;
        }else {
            lastTime = now;
        }
        return true;
    }

    @Override
    public void showAd(final ExtraArg adArg) {
        // The listener is replaced before the throttle check, so a refused show still changes
        // which listener gets callbacks.
        if (adArg.showListener != null){
            showReference = new SoftReference<>(adArg.showListener);
        }
        if (!isValidShow()){
            //显示频繁限制范围内
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, so a release after posting still cancels the show.
                if (isStop()){
                    return;
                }
                // arg and adBurieder are reset for each show, so later report calls carry this
                // ad's platform and position ids.
                arg = adArg;
                adBurieder = new AdEvent.RealAdBurieder(arg.platformId,arg.positionId).setAdType(getAdType());
                showVideoWork(adArg);
            }
        };
        MainThread.get().execute(runnable);
    }

    //==================================ad event group=======================/////

    /**
     * 上报 广告过期的消息
     */
    protected void reportAdExpire(){
        LogUtils.i(TAG," ad not ready ,already expire");
        adShowFailed(114, " ad not ready ,already expire");
    }


    protected boolean checkActivity(ExtraArg adArg){
        if (adArg.getActivity() == null){
            LogUtils.i(TAG," Reward  Activity is null ");
            adShowFailed(113, " Reward  Activity is null ");
            return false;
        }else {
            return true;
        }
    }

    /**
     * 上报广告奖励
     */
    protected void reportADReward(){
        // Marks the play as finished, so isInterruptAd becomes false. It then sends 1001 to the
        // Lua provider and reports finish.
        playFinish = true;
        AdNativeBridge.javaCallLuaADResult(1001);
        reportAdFinish();
    }

    @Override
    public void reportAdShow() {
        if (adBurieder != null){
            adBurieder.reportAdShow();
        }
        adShow();
    }

    @Override
    public void reportAdFinish() {
        if (adBurieder != null){
            adBurieder.reportAdFinish();
        }
    }

    @Override
    public void reportAdClick() {
        if (adBurieder != null){
            adBurieder.reportAdClick();
        }
        adClick();
    }

    @Override
    public void reportPlayFair() {
        if (adBurieder != null){
            adBurieder.reportPlayFair();
        }
    }

    @Override
    public void reportPlayInterrupt() {
        if (adBurieder != null){
            adBurieder.reportPlayInterrupt();
        }
    }

    protected boolean isInterruptAd(){
        // True once a show has set arg and the reward has not been reached since markAdStartPlay
        // cleared playFinish.
        return !playFinish && arg != null;
    }

    @Override
    public void release() {
        // Only shows check this flag, and preLoadAd does not look at it.
        stop.set(true);
    }

    //==================================ad work group=======================/////

    protected abstract void showVideoWork(ExtraArg adArg);

    protected abstract void doRealVideoWork(ExtraArg adArg);

    /**
     * A failure stamps fairRequestTime, which turns on the backoff in isValidRequest. A success
     * clears both fairRequestTime and attempt, so the next failure starts again from the 3000 ms
     * wait.
     */
    protected void markAdLoadResult(boolean loadSuccess){
        loading.set(false);
        hasLoad.set(loadSuccess);
        if (!loadSuccess){
            fairRequestTime = System.currentTimeMillis();
        }else {
            fairRequestTime = 0;
            attempt = 0;
        }
    }
    protected void markAdStartPlay(){
        // The loaded ad is used up, so the next isReadyAd returns false and starts a new preload.
        hasLoad.set(false);
        playFinish = false;
    }

    protected boolean isStop() {
        return stop.get();
    }

    public boolean hasLoad() {
        return hasLoad.get();
    }

    protected AdActionWorker.IAdType getAdType(){
        // Default type for the per-show AdBurieder. Subclasses may override it.
        return AdActionWorker.IAdType.r_video;
    }

    //==================================ad listener group=======================/////
    @Override
    public void loadAdSuccess() {
        if (getLoadListener() != null){
            getLoadListener().loadAdSuccess();
        }
    }

    @Override
    public void loadAdFair(int code, String str) {
        if (getLoadListener() != null){
            getLoadListener().loadAdFair(code,str);
        }
    }

    @Override
    public void adShow() {
        if (getShowListener() != null){
            getShowListener().adShow();
        }
    }

    @Override
    public void adShowFailed(int code, String str) {
        if (getShowListener() != null){
            getShowListener().adShowFailed(code,str);
        }
    }

    @Override
    public void adReward(boolean reward) {
        if (getShowListener() != null){
            getShowListener().adReward(reward);
        }
    }

    @Override
    public void adClick() {
        if (getShowListener() != null){
            getShowListener().adClick();
        }
    }

    @Override
    public void adSkip() {
        if (getShowListener() != null){
            getShowListener().adSkip();
        }
    }

    @Override
    public void adClose() {
        if (getShowListener() != null){
            getShowListener().adClose();
        }
    }

}
