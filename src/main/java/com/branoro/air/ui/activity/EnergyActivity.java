/*
 * Shows the current device's electricity use: today's and total energy, a live power reading, a
 * daily line chart for the current month and a list of monthly records. onResume starts two energy
 * queries (type 2 for daily cells, type 3 for monthly cells) and one power command, unless running
 * in virtual mode. Each async callback posts a Message to UIHandler, which updates the views. A
 * successful power result schedules DEVICES_REQUEST ten seconds later, which sends the command
 * again; onPause cancels the pending request. Tapping a panel, list row or the chart opens
 * PowerRecordActivity with a month and maxYvalue.
 */
package com.branoro.air.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.BaseActivity;
import com.branoro.air.ui.adapter.RecordAdapter;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.air.ui.tools.Utils;
import com.branoro.api.BusinessApi;
import com.branoro.api.command.C1Status;
import com.branoro.api.interfaces.CommandC0Response;
import com.branoro.api.model.Elec;
import com.branoro.api.model.QueryElecCell;
import com.branoro.api.response.QueryElecResponse;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.cons.Content;
import com.branoro.util.L;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class EnergyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The singleton is used for both the energy queries and the 0x41 power command.
     */
    private BusinessApi bapi = BusinessApi.getInstance();
    private TextView today_power, total_power, real_power;
    private LinearLayout ll_real_power, ll_month_power, ll_day_power;
    private ListView list_record;
    private RecordAdapter adapter;// 电量查询adapter
    /**
     * Monthly cells from a type 3 query; they are reversed in place before initData filters them
     * into the list adapter.
     */
    private List<QueryElecCell> monthElecCelllist;
    /**
     * Daily cells from the latest type 2 query.
     */
    private List<QueryElecCell> currQueryElecCelllist;
    private XYMultipleSeriesRenderer mRenderer;// 存放线条，点和文字的renderer
    private GraphicalView viewx;
    private ViewGroup ll_chart;// 存放折线图的layout
    private XYSeries series;
    private XYMultipleSeriesDataset mDataset;// 整个折线图的数据集
    private Handler UIHandler;// UI和业务层通信的handler
    /**
     * These codes share the handler's switch with the literal codes 0 (toast a string), 1 (daily
     * cells), 2 (toast a string) and 3 (monthly cells).
     */
    private final static int RETURN_FAILURE = 10;// 错误返回
    private final static int DEVICES_RESULT = 11;// 成功返回
    private static final int DEVICES_REQUEST = 12;// 定时查询功率
    /**
     * pointXX and pointY are parallel, so index i holds the day and value of one chart point; both
     * are cleared and refilled on every daily result.
     */
    ArrayList<Integer> pointXX = new ArrayList<Integer>();// 日期集合
    ArrayList<Double> pointY = new ArrayList<Double>();// 电量集合
    private double todayElec;// 今日电量
    private double totalElec;// 总电量
    private int currentMonth = 0;// 当前月份
    private int today = 0;// 今日
    private QueryElecCell cell = null;// 查询电量时单位时间实体类 天，月
    private C1Status mC1status; // 当前功率
    Utils utils = null;
    /**
     * The maximum covers every daily cell, including days that are not plotted; it scales the Y
     * axis and is passed to PowerRecordActivity.
     */
    private double maxYvalue = 0;// 当月日电量最大值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.energy);
        utils = new Utils(EnergyActivity.this);
        initView();
        setListener();
        // onResume runs after onCreate, so UIHandler exists before any query callback posts to it.
        setHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In virtual mode nothing is queried, so the chart, list and values keep their layout
        // defaults.
        if (!Content.isVirtual) {
            query(2);
            query(3);
            // This starts the power polling loop that the handler keeps going after each
            // successful result.
            sendCommend();
            showLoadDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the pending DEVICES_REQUEST stops the ten-second polling while the screen is
        // not visible.
        UIHandler.removeMessages(DEVICES_REQUEST);
    }

    public void sendCommend() {
        if (Content.currDevice == null) {
            return;
        }
        // 发0x41查询实时功率
        bapi.transportCmd41ForKW(Content.currDevice, new CommandC0Response() {

            @Override
            public void notifyErrorData(BaseMessage msg, DeviceBean dev) {
                dismissLoadDialog();// 关闭加载对话框
                Message message = Message.obtain();
                message.what = RETURN_FAILURE;
                message.obj = msg;
                UIHandler.sendMessage(message);
            }

            @Override
            public void notifyData(DeviceBean mJMacInfo) {
                dismissLoadDialog();// 关闭加载对话框
                Message message = Message.obtain();
                message.what = DEVICES_RESULT;
                message.obj = mJMacInfo;
                UIHandler.sendMessage(message);
            }
        });
    }

    /**
     * 查询当月的电量数据
     *
     * @param queryType 查询类型
     */
    private void query(int queryType) {
        if (Content.currDevice == null) {
            Toast.makeText(this, R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
            return;
        }

        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);// 获取月份，0表示1月份
        currentMonth = month + 1;
        today = ca.get(Calendar.DATE);
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-");
        if (currentMonth < 10) {
            sb.append("0");
        }
        sb.append(currentMonth).append("-");
        // The day is always "01", so every query asks for the month that contains today.
        sb.append("0").append(1);
        String date = sb.toString();

        showLoadDialog();
        bapi.energyQuery(Content.currDevice.getApplianceId(), queryType, date, new QueryElecResponse() {

            @Override
            public void receiveData(BaseMessage msg, Elec ele) {
                dismissLoadDialog();// 关闭加载对话框
                List<QueryElecCell> list = null;
                // A zero code passes the cells on as code 1 for type 2 or code 3 otherwise; type 2
                // also updates the total. Codes 3106 and 3205 send the user to sign-in and close
                // this screen; other codes become a toast.
                if (msg.getCode() == 0) {
                    if (queryType == 2) {
                        totalElec = ele.getTotalValue();
                        NumberFormat nf = NumberFormat.getNumberInstance();
                        nf.setMaximumFractionDigits(2);
                        // At most two fraction digits, in the default locale's format, e.g.
                        // 12.3456 shows as "12.35".
                        total_power.setText("" + nf.format(totalElec) + "");
                    }
                    list = ele.getCells();
                    if (queryType == 2) {
                        UIHandler.obtainMessage(1, list).sendToTarget();
                    } else {
                        UIHandler.obtainMessage(3, list).sendToTarget();
                    }
                } else if (msg.getCode() == -1) {
                    String str = getResources()
                            .getString(R.string.Thisfunctionisonlyavailableforinverterbasedairconditioner);
                    UIHandler.obtainMessage(0, str).sendToTarget();
                } else if (msg.getCode() == 3106 || msg.getCode() == 3205) {
                    LoginActivity.toSignInActivity(EnergyActivity.this);
                    finish();
                } else {
                    String str = StringUtils.errorCodeToString(msg.getCode());
                    UIHandler.obtainMessage(0, str).sendToTarget();
                }
            }
        });

    }

    private void initView() {
        list_record = (ListView) findViewById(R.id.list_record);
        ll_month_power = (LinearLayout) findViewById(R.id.ll_month_power);
        ll_day_power = (LinearLayout) findViewById(R.id.ll_day_power);
        ll_real_power = (LinearLayout) findViewById(R.id.ll_real_power);
        ll_chart = (ViewGroup) findViewById(R.id.ll_chart);
        today_power = (TextView) findViewById(R.id.today_power);
        total_power = (TextView) findViewById(R.id.total_power);
        real_power = (TextView) findViewById(R.id.real_power);

        ll_real_power.setOnClickListener(this);
        ll_day_power.setOnClickListener(this);
        ll_month_power.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        List<QueryElecCell> qList = new ArrayList<QueryElecCell>();
        for (QueryElecCell cell : monthElecCelllist) {
            // A month is kept if it has details or a positive value. The current month is always
            // kept, so it is listed even when it is empty.
            if (cell.isHasInElecDetails() || cell.getElecValue() > 0 || cell.getDateKey() == currentMonth) {
                qList.add(cell);
            }
        }
        // Filtering produces a new list, so monthElecCelllist itself keeps every reversed cell.
        adapter = new RecordAdapter(this, false, qList, currentMonth);
        list_record.setAdapter(adapter);

    }

    private void setListener() {

        list_record.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped cell's dateKey is passed as "month" in place of currentMonth.
            QueryElecCell cell = (QueryElecCell) parent.getItemAtPosition(position);
            Intent intent = new Intent(EnergyActivity.this, PowerRecordActivity.class);
            intent.putExtra("month", cell.getDateKey());
            intent.putExtra("maxYvalue", maxYvalue);
            startActivity(intent);
        });
    }

    @Override
    public void onClick(View v) {
        // All three summary panels open the same record screen for the current month.
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
            case R.id.ll_real_power:
            case R.id.ll_month_power:
            case R.id.ll_day_power:
                Intent intent = new Intent(EnergyActivity.this, PowerRecordActivity.class);
                intent.putExtra("month", currentMonth);
                intent.putExtra("maxYvalue", maxYvalue);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 折线图形
     */
    public void lineView() {

        mDataset = new XYMultipleSeriesDataset();
        series = new XYSeries("");

        for (int i = 0; i < pointXX.size(); i++) {
            series.add(pointXX.get(i), pointY.get(i));
        }
        mDataset.addSeries(series);

        mRenderer = new XYMultipleSeriesRenderer();
        mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        mRenderer.setLabelsTextSize(18);// 标签的字体大小
        mRenderer.setLegendTextSize(20);// 图例文字大小
        mRenderer.setPointSize(15);// 设置点的大小(图上显示的点的大小和图例中点的大小都会被设置)
        mRenderer.setYAxisMin(0.00);// 设置y轴最小值是0
        // 坐标轴刻度按最大值计算，上限为60，不改变字段本身
        double maxValue = maxYvalue;
        if (maxValue <= 5) {
            mRenderer.setYAxisMax(6);// 设置y轴最大值
        } else {
            if (maxValue > 60) {
                maxValue = 60;
            }
            // Rounds up to whole tens. For example, 23.4 gives num 3 and an axis max of 31, while
            // 60 gives 6 and 61; 80 is capped first and also gives 61.
            int num = (int) (maxValue / 10) + (maxValue % 10 > 0 ? 1 : 0);
            mRenderer.setYAxisMax(num * 10 + 1);// 设置y轴最大值
        }
        mRenderer.setShowCustomTextGrid(true);// 网格
        // A count of zero turns off the automatic tick labels, so only the custom text labels
        // added below are drawn.
        mRenderer.setXLabels(0);
        mRenderer.setYLabels(0);
        mRenderer.setGridColor(new Color().rgb(220, 220, 223));
        mRenderer.setDisplayValues(false);// 折线的节点显示值
        mRenderer.setShowLegend(false);// 折线的名称
        mRenderer.setAxesColor(Color.GRAY);
        mRenderer.setFitLegend(true);// 自适应
        mRenderer.setPanEnabled(false);// 禁止拖动
        mRenderer.setZoomEnabled(true, true);// 可以缩放
        mRenderer.setZoomEnabled(false);
        mRenderer.setClickEnabled(false);// 不可点击
        // Day 1 and every fifth day get a label. In March that gives "3.1", "3.5", "3.10" and so
        // on up to "3.30"; other ticks are blank.
        int lastDay = utils.getLastDay(currentMonth);
        mRenderer.setXAxisMax(lastDay);
        for (int i = 1; i <= lastDay; i++) {
            if (i % 5 == 0) {
                mRenderer.addXTextLabel(i, currentMonth + "." + i);
            } else if (i == 1) {
                mRenderer.addXTextLabel(i, currentMonth + ".1");
            } else {
                mRenderer.addXTextLabel(i, "");
            }
        }

        mRenderer.setMargins(new int[]{10, 35, 0, 30});
        mRenderer.setXLabelsColor(Color.BLACK);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsColor(0, Color.BLACK);
        mRenderer.setApplyBackgroundColor(true);// 应用背景色
        mRenderer.setMarginsColor(Color.parseColor("#fff1f1f1"));// 边距的颜色
        mRenderer.setLabelsTextSize(20);// 设置标签字体大小
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);// Y轴对齐方式
        mRenderer.setYLabelsPadding(-5f);// Y轴文本与Y轴之间的间距
        mRenderer.clearYTextLabels();
        // This must use the same capped maxValue and rounding as the axis maximum above, so that
        // the labels line up with the grid.
        if (maxValue <= 5) {
            mRenderer.addYTextLabel(0, "");// 给Y轴加label值
            mRenderer.addYTextLabel(1, "1 ");
            mRenderer.addYTextLabel(2, "2 ");
            mRenderer.addYTextLabel(3, "3 ");
            mRenderer.addYTextLabel(4, "4 ");
            mRenderer.addYTextLabel(5, "5 ");
            mRenderer.addYTextLabel(6, " ");
        } else {
            if (maxValue > 60) {
                maxValue = 60;
            }
            int num = (int) (maxValue / 10) + (maxValue % 10 > 0 ? 1 : 0);
            int value = num * 10;
            // j is the step: with num 3, value is 30 and j is 3, so labels run 3, 6, ..., 30, and
            // a blank label sits at 33, above the axis max of 31.
            int j = value / 10;
            mRenderer.addYTextLabel(0, "");// 给Y轴加label值
            for (int i = 1; i <= 10; i++) {
                mRenderer.addYTextLabel(i * j, i * j + " ");
            }
            mRenderer.addYTextLabel(value + j, "");
        }
        mRenderer.setShowGridX(true);
        mRenderer.setShowGridY(false);
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(new Color().rgb(121, 196, 255));// 折线的颜色
        renderer.setPointStyle(PointStyle.POINT);
        renderer.setFillPoints(true);// 点内部填满:还可以画成同心圆的样式
        renderer.setDisplayChartValues(false);// 显示值
        renderer.setFillBelowLine(true);// 填充背景
        renderer.setFillBelowLineColor(Color.parseColor("#ffa6cffa"));// 背景覆盖的颜色
        renderer.setLineWidth(5.0f);

        mRenderer.addSeriesRenderer(renderer);
        viewx = ChartFactory.getLineChartView(this, mDataset, mRenderer);
        ll_chart.addView(viewx);
        viewx.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                L.d("tag", "event=" + arg1.getPointerCount());
                // Any touch-down on the chart opens the record screen for the current month.
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(EnergyActivity.this, PowerRecordActivity.class);
                    intent.putExtra("maxYvalue", maxYvalue);
                    intent.putExtra("month", currentMonth);
                    startActivity(intent);
                }

                // Every branch returns false, so the chart view still gets the event. The pointer
                // count only switches which axes the renderer allows to zoom.
                if (arg1.getPointerCount() == 2) {
                    mRenderer.setZoomEnabled(false, false);
                    return false;
                } else if (arg1.getPointerCount() == 1) {
                    mRenderer.setZoomEnabled(false, true);
                    return false;
                }
                return false;
            }
        });
    }

    private void setHandler() {
        // dispatchMessage is overridden, so the base handling runs first, then the switch. The
        // load dialog is dismissed for every message code, including the polling code 12.
        UIHandler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                dismissLoadDialog();// 关闭加载对话框
                switch (msg.what) {
                    case 0:
                        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        currQueryElecCelllist = (List<QueryElecCell>) msg.obj;
                        ll_chart.removeAllViews();
                        pointXX.clear();
                        pointY.clear();
                        // An empty daily list clears the chart without redrawing it and shows a
                        // no-record toast.
                        if (currQueryElecCelllist.size() > 0) {
                            double max = 0;// 当前最大值的定义
                            for (int i = 0; i < currQueryElecCelllist.size(); i++) {
                                cell = currQueryElecCelllist.get(i);
                                // "Today" shows the value of the day before today's date, e.g.
                                // cell 14 on the 15th. On the 1st, the check below shows day 1's
                                // own value instead.
                                if (cell.getDateKey() == today - 1) {
                                    NumberFormat nf = NumberFormat.getNumberInstance();
                                    nf.setMaximumFractionDigits(2);
                                    String kwhStr = nf.format(cell.getElecValue());
                                    today_power.setText("" + kwhStr + "");
                                }
                                if (today == 1) {
                                    if (cell.getDateKey() == today) {
                                        NumberFormat nf = NumberFormat.getNumberInstance();
                                        nf.setMaximumFractionDigits(2);
                                        String kwhStr = nf.format(cell.getElecValue());
                                        today_power.setText("" + kwhStr + "");
                                    }
                                }

                                // 折线图只显示当天以前的数据
                                if (cell.getDateKey() < today) {
                                    // Days on or after today are skipped for the chart but still
                                    // count toward the maximum below.
                                    pointXX.add(cell.getDateKey());
                                    pointY.add(cell.getElecValue());
                                }
                                // 得到当月日电量最大值
                                if (cell.getElecValue() > max) {
                                    max = cell.getElecValue();
                                }
                            }
                            // lineView reads maxYvalue, pointXX and pointY, so all three must be
                            // set before it is called.
                            maxYvalue = max;
                            lineView();
                        } else {
                            ToastUtil.show(EnergyActivity.this, getString(R.string.there_is_no_record));
                        }
                        break;
                    case 2:
                        Toast.makeText(EnergyActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 10:
                        BaseMessage msg2 = (BaseMessage) msg.obj;
                        Toast.makeText(getApplicationContext(), StringUtils.errorCodeToString(msg2.getCode()),
                                Toast.LENGTH_SHORT).show();
                        if (msg2.getCode() == 3106 || msg2.getCode() == 3205) {
                            LoginActivity.toSignInActivity(EnergyActivity.this);
                            finish();
                        }
                        break;
                    case 12:
                        sendCommend();
                        break;
                    case 3:
                        monthElecCelllist = (List<QueryElecCell>) msg.obj;
                        // This reverses the list received from the callback in place, before
                        // filtering.
                        Collections.reverse(monthElecCelllist);
                        initData();
                        break;
                    case 11:
                        // Other payload types are ignored and do not reschedule polling.
                        if (msg.obj instanceof C1Status) {
                            mC1status = (C1Status) msg.obj;
                            try {
                                String powerStr;
                                // BCD mode reads both parts as decimal digit pairs. For example,
                                // strNum "1" with "23" and "45" gives 1 + 0.23 + 0.0045 = 1.2345,
                                // times 1000 = 1234.5.
                                if (Content.currFuncs.powerCalBCD) {
                                    int hexDecimalFirstResult = Integer.parseInt(mC1status.hexDecimalFirstResult, 10);
                                    int hexDecimalSecondResult = Integer.parseInt(mC1status.hexDecimalSecondResult, 10);
                                    float power = Float.valueOf(mC1status.strNum) +
                                            hexDecimalFirstResult * 0.01f
                                            + hexDecimalSecondResult * 0.0001f;
                                    power *= 1000;
                                    powerStr = Utils.format(power, 2);
                                } else {
                                    // In the other mode one hex field gives the fraction. For
                                    // example, strNum "1" with "0A" gives 1 + 10 × 0.0001 = 1.001,
                                    // times 1000 = 1001.
                                    int hexDecimalResult = Integer.parseInt(mC1status.hexDecimalResult, 16);
                                    float power = Float.valueOf(mC1status.strNum) + hexDecimalResult * 0.0001f;
                                    power *= 1000;
                                    powerStr = Utils.format(power, 2);
                                }
                                real_power.setText(powerStr);
                            } catch (Exception e) {
                                real_power.setText("--");
                            }
                            // The next poll is scheduled even after a parse failure, because this
                            // runs after the try/catch.
                            Message message = Message.obtain();
                            message.what = DEVICES_REQUEST;
                            UIHandler.sendMessageDelayed(message, 10000);
                        }
                        break;
                    default:
                        break;
                }

            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
