/*
 * Wraps a track-service client in one shared instance that registers this device as a terminal and
 * runs location gathering and upload. initStartTrace reads the service id and builds the client,
 * then looks up a terminal named after the package and the logged-in user. If that lookup finds no
 * terminal, it creates one, then starts the track; the start callback then begins gathering.
 * serviceId, terminalId, ctx and the client all come from initStartTrace, so stopTrace,
 * queryDistance and queryHistoryTrack depend on it having run first. All results arrive later
 * through SDK callbacks, not as return values.
 */
package com.dravetix.gpstesttools.util;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.amap.api.track.TrackParam;
import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceRequest;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackResponse;
import com.dravetix.gpstesttools.interfaces.QueryDistanceListener;
import com.dravetix.gpstesttools.interfaces.QueryHistoryTrackListener;
import com.dravetix.gpstesttools.net.CacheUtils;

import java.util.Objects;

public class AMapTrackUtil {
    /**
     * Created lazily by getInstance; the constructor is public, so other separate instances can
     * still exist.
     */
    private static AMapTrackUtil traceUtil;
    private AMapTrackClient aMapTrackClient = null;

    private long serviceId;
    /**
     * Stays 0 until a query or create callback stores the terminal id; stopTrace and
     * queryHistoryTrack send whatever value it holds.
     */
    private long terminalId;
    /**
     * Kept as the application context so the shared instance does not hold an Activity;
     * getTerminalName reads it.
     */
    private Context ctx;

    /**
     * Checks traceUtil once without the lock and again inside it, so only the first callers pay
     * for synchronization.
     */
    public static AMapTrackUtil getInstance() {
        if (traceUtil == null) {
            synchronized (AMapTrackUtil.class) {
                if (traceUtil == null) {
                    traceUtil = new AMapTrackUtil();
                }
            }
        }
        return traceUtil;
    }

    public AMapTrackUtil() {
        serviceId = 0;
    }

    /**
     * Builds the terminal name from the package and the user name, with dots replaced by
     * underscores; for example package com.demo.app and user demo give "com_demo_app-demo".
     * Returns null when the user name is empty, and callers then stop without touching the
     * service. It uses the ctx field, not a parameter, so initStartTrace must have set it first.
     */
    private String getTerminalName() {
        String name = CacheUtils.getLoginData().getUserName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return ctx.getPackageName().replace(".", "_") + "-" + name;
    }

    /**
     * Runs the chain query terminal → create it if absent → startTrack. If any step fails, it is
     * only logged and the chain stops. With no logged-in user it returns after the client is
     * built, and the track is never started.
     */
    public void initStartTrace(Context ctx) {
        this.serviceId = PublicUtil.metadataInt("AMAP_TRACK");
        this.ctx = ctx.getApplicationContext();
        this.aMapTrackClient = new AMapTrackClient(this.ctx);
        // 采集周期 30 秒，上报周期 300 秒
        this.aMapTrackClient.setInterval(30000, 300000);
        String terminalName = getTerminalName();
        if (TextUtils.isEmpty(terminalName)) {
            return;
        }
        this.aMapTrackClient.queryTerminal(new QueryTerminalRequest(this.serviceId, terminalName), new SimpleOnTrackListener() {
            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
                if (queryTerminalResponse.isSuccess()) {
                    if (!queryTerminalResponse.isTerminalExist()) {
                        // Note the argument order: this request takes the name first and the
                        // service id second, the reverse of QueryTerminalRequest.
                        aMapTrackClient.addTerminal(new AddTerminalRequest(terminalName, serviceId), new SimpleOnTrackListener() {
                            @Override
                            public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {
                                if (addTerminalResponse.isSuccess()) {
                                    terminalId = addTerminalResponse.getTid();
                                    startTrack();
                                } else {
                                    LogUtil.e("猎鹰添加终端失败", "猎鹰添加终端失败" + "code:" + addTerminalResponse.getErrorCode() + "msg:" + addTerminalResponse.getErrorMsg());
                                }
                            }
                        });
                    } else {
                        // The terminal already exists, so its id is reused and no new terminal is
                        // created.
                        AMapTrackUtil.this.terminalId = queryTerminalResponse.getTid();
                        startTrack();
                    }
                } else {
                    LogUtil.e("猎鹰查询终端失败", "猎鹰查询终端失败" + "code:" + queryTerminalResponse.getErrorCode() + "msg:" + queryTerminalResponse.getErrorMsg());
                }
            }
        });
    }

    /**
     * Must run only after terminalId has been set by one of the two callbacks above.
     */
    private void startTrack() {
        TrackParam param = new TrackParam(serviceId, terminalId);

        // 创建/开启轨迹
        this.aMapTrackClient.startTrack(param, onTrackLifecycleListener);
    }

    /**
     * One listener instance serves startTrack, startGather, stopGather and stopTrack, so every
     * lifecycle event is logged in one place.
     */
    private OnTrackLifecycleListener onTrackLifecycleListener = new OnTrackLifecycleListener() {
        @Override
        public void onBindServiceCallback(int status, String msg) {
            LogUtil.e("AMapTrackUtil", "猎鹰绑定服务回调接口" + ", status: " + status + ", msg: " + msg);
        }

        @Override
        public void onStartTrackCallback(int status, String msg) {
            // Only these three statuses lead to startGather; any other status is logged and
            // gathering never starts.
            if (status == 2005
                    || status == 2006
                    || status == 2007) {
                // 成功启动
                AMapTrackUtil.this.aMapTrackClient.startGather(this);
                LogUtil.e("onStartTrackCallback", "猎鹰服务启动成功，继续开启收集上报" + ", status: " + status + ", msg: " + msg);
            } else {
                // 未成功启动，无法收集轨迹信息
                LogUtil.e("onStartTrackCallback", "猎鹰轨迹上报服务服务启动异常，" + msg);
            }
        }

        @Override
        public void onStopTrackCallback(int status, String msg) {
            // Any other status is logged as an abnormal stop; nothing is retried.
            if (status == 2014 /* 停止服务成功 */) {
                LogUtil.e("onStopTrackCallback", "猎鹰停止服务成功" + ", status: " + status + ", msg: " + msg);
            } else {
                LogUtil.e("onStopTrackCallback", "猎鹰停止服务异常" + ", status: " + status + ", msg: " + msg);
            }
        }

        @Override
        public void onStartGatherCallback(int status, String msg) {
            LogUtil.e("onStartGatherCallback", "猎鹰启动定位采集" + ", status: " + status + ", msg: " + msg);
        }

        @Override
        public void onStopGatherCallback(int status, String msg) {
            LogUtil.e("onStartGatherCallback", "猎鹰停止定位采集" + ", status: " + status + ", msg: " + msg);
        }
    };

    /**
     * Stops gathering before stopping the track, using the stored ids. It does nothing if
     * initStartTrace never created the client.
     */
    public void stopTrace() {
        if (this.aMapTrackClient != null) {
            this.aMapTrackClient.stopGather(onTrackLifecycleListener);
            this.aMapTrackClient.stopTrack(new TrackParam(serviceId, terminalId), onTrackLifecycleListener);
        }
    }

    /**
     * Builds its own client and looks up the terminal again instead of using terminalId, so it can
     * run before tracking has started. The listener gets exactly one call unless the user name is
     * empty; in that case it returns silently and the listener is never called.
     */
    public void queryDistance(Context ctx, long start, long end, final QueryDistanceListener listener) {
        final AMapTrackClient aMapTrackClient = new AMapTrackClient(ctx.getApplicationContext());
        String terminalName = getTerminalName();
        if (TextUtils.isEmpty(terminalName)) {
            return;
        }
        aMapTrackClient.queryTerminal(new QueryTerminalRequest(serviceId, terminalName), new SimpleOnTrackListener() {
            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
                if (queryTerminalResponse.isSuccess()) {  // 查询终端成功
                    if (queryTerminalResponse.isTerminalExist()) {    // 终端已经存在
                        long terminalId = queryTerminalResponse.getTid();
                        DistanceRequest distanceRequest = getDistanceRequest(terminalId, start, end);
                        aMapTrackClient.queryDistance(distanceRequest, new SimpleOnTrackListener() {
                            @Override
                            public void onDistanceCallback(DistanceResponse distanceResponse) {
                                // The super call is the no-op from SimpleOnTrackListener.
                                super.onDistanceCallback(distanceResponse);
                                if (distanceResponse.isSuccess()) {  // 查询里程成功
                                    double distance = distanceResponse.getDistance();

                                    listener.onQuerySucceed(distance);
                                } else {
                                    listener.onQueryLoser(distanceResponse.getErrorCode(), distanceResponse.getErrorMsg());
                                    LogUtil.e("猎鹰行驶里程查询失败", "猎鹰行驶里程查询失败" + "code:" + distanceResponse.getErrorCode() + "msg:" + distanceResponse.getErrorMsg());
                                }
                            }
                        });
                    } else {
                        // The terminal lookup succeeded but found no terminal, so the failure is
                        // reported with the lookup response's own code and message.
                        listener.onQueryLoser(queryTerminalResponse.getErrorCode(), queryTerminalResponse.getErrorMsg());
                        LogUtil.e("里程猎鹰终端不存在", "里程猎鹰终端不存在" + "code:" + queryTerminalResponse.getErrorCode() + "msg:" + queryTerminalResponse.getErrorMsg());
                    }
                } else {
                    listener.onQueryLoser(queryTerminalResponse.getErrorCode(), queryTerminalResponse.getErrorMsg());
                    LogUtil.e("里程猎鹰查询终端失败", "猎鹰查询终端失败" + "code:" + queryTerminalResponse.getErrorCode() + "msg:" + queryTerminalResponse.getErrorMsg());
                }
            }
        });
    }

    /**
     * Uses the client and terminalId set during initStartTrace, so the terminal must already be
     * resolved; before that, the request carries terminalId 0.
     */
    public void queryHistoryTrack(long start, long end, final QueryHistoryTrackListener queryHistoryTrackListener) {
        HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(serviceId, terminalId, start, end);
        // The full OnTrackListener is implemented inline with empty methods. Only the history
        // result and a parameter error are forwarded.
        aMapTrackClient.queryHistoryTrack(historyTrackRequest, new OnTrackListener() {
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                if (historyTrackResponse.isSuccess()) {
                    HistoryTrack historyTrack = historyTrackResponse.getHistoryTrack();
                    queryHistoryTrackListener.onQuerySucceed(historyTrack);
                } else {
                    queryHistoryTrackListener.onQueryLoser(historyTrackResponse.getErrorCode(), historyTrackResponse.getErrorDetail());
                }
            }

            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
            }

            @Override
            public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {
            }

            @Override
            public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {
            }

            @Override
            public void onAddTrackCallback(AddTrackResponse addTrackResponse) {
            }

            @Override
            public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {
                // Parameter errors also reach onQueryLoser, using getErrorMsg rather than the
                // getErrorDetail used for history failures.
                queryHistoryTrackListener.onQueryLoser(paramErrorResponse.getErrorCode(), paramErrorResponse.getErrorMsg());
            }

            @Override
            public void onLatestPointCallback(LatestPointResponse latestPointResponse) {
            }

            @Override
            public void onDistanceCallback(DistanceResponse distanceResponse) {
            }
        });
    }

    /**
     * No-op adapter, so anonymous listeners override only the callback they wait for. As an inner
     * class, each instance keeps a reference to the enclosing AMapTrackUtil.
     */
    public class SimpleOnTrackListener implements OnTrackListener {

        @Override
        public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {

        }

        @Override
        public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {

        }

        @Override
        public void onAddTrackCallback(AddTrackResponse addTrackResponse) {

        }

        @Override
        public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {

        }

        @Override
        public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {

        }

        @Override
        public void onDistanceCallback(DistanceResponse distanceResponse) {

        }

        @Override
        public void onLatestPointCallback(LatestPointResponse latestPointResponse) {

        }

        @Override
        public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {

        }
    }

    /**
     * Combines the stored serviceId with the given terminal id and time range; the last four
     * arguments are fixed for every distance query.
     */
    private DistanceRequest getDistanceRequest(long tid, long start, long end) {
        return new DistanceRequest(serviceId, tid, start, end, -1, 0, 0, 100);
    }

    /**
     * From Android O on, a notification must name a channel, so that branch uses the channel
     * builder; older versions use the builder without a channel.
     */
    private Notification initNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Notification8(context);
        } else {
            return Notification7(context);
        }
    }

    private Notification Notification7(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        // requireNonNull throws NullPointerException if getAppInfo returns null, rather than
        // building a notification without an icon.
        builder.setSmallIcon(Objects.requireNonNull(PublicUtil.getAppInfo()).applicationInfo.icon);
        builder.setContentTitle(PublicUtil.getAppName());
        return builder.build();
    }

    private Notification Notification8(Context context) {
        // Posting this notification on Android O or later requires that a channel with id
        // "amapTrace" already exists.
        return new Notification.Builder(context, "amapTrace")
                .setSmallIcon(Objects.requireNonNull(PublicUtil.getAppInfo()).applicationInfo.icon)
                .setContentTitle(PublicUtil.getAppName())
                .build();
    }

}
