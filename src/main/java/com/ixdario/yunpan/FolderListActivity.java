/*
 * Lets the user browse folders already on a remote device and push a local picture folder to it.
 * The launching Intent supplies the remote device id and a string of users and their folders.
 * getalldir parses that string into UserInfos, and loadListData turns it into the groups and
 * children of an expandable list. Tapping a child asks P2pManager for that folder's file list and
 * opens RecyclerViewActivity with it. Choosing a local path through MyFileManager and pressing the
 * sync button sends the folder's files under a catalog name built by TransferFolderName. Both P2P
 * calls answer through callbacks that close the waiting dialog and report the outcome in the
 * marquee text view.
 */
package com.ixdario.yunpan;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdario.yunpan.p2p.P2pManager;
import com.ixdario.yunpan.selectfilepath.MyFileManager;
import com.ixdario.yunpan.utils.Constants;
import com.ixdario.yunpan.utils.ExpandableListAdapter;
import com.ixdario.yunpan.utils.FileOperator;
import com.ixdario.yunpan.utils.MyWaitingProgress;
import com.ixdario.yunpan.utils.NetWorkStateProc;
import com.ixdario.yunpan.utils.UserInfos;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderListActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener
{
	private ExpandableListAdapter adapter;
    private CheckBox CheckBoxWiFi;
    private CheckBox CheckBoxAuto;
    private CheckBox CheckBoxTest;
    private ExpandableListView listView;
	private Button SelectPath;
	private TextView Textdvname;
	private TextView Textpathnm;
	private Button btnTongbu;
	/**
	 * Index of the group left expanded by the group click listener, or -1 when none is, so clicks
	 * keep one group open at a time.
	 */
	private int previousGroup = -1;
	private HashMap<String, List<String>> childs;
	private List<String> sections;
	/**
	 * Remote device id from the Intent. It is static, so every instance of this activity shares
	 * it, and the sync, cancel and file-list calls all read it.
	 */
	private static String Userid = "";
	private UserInfos myUserInfos;
    private AlertDialog.Builder normalDialog;
	/**
	 * Local folder chosen in MyFileManager. It stays empty until onActivityResult sets it, and
	 * while empty the sync button only shows a toast.
	 */
	private String StrCurpath = "";
    private String Alldir = "";
    private int WifiState;
    /**
     * Set only by the dialog's 确定 button and cleared on first use, so one confirmation lets
     * exactly one sync attempt through.
     */
    private boolean NetStateConfirmed;
    private ProgressDialog waitingGtFllstDlg;

    private MyWaitingProgress myWaitingProgress;

    private static final int PERMISSIONS_REQUEST_CODE = 0x133;

    @SuppressLint("WrongConstant")
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folderlist);
		initView();
		initAction();
        // The network type is read once here and not refreshed while the screen stays open, so
        // SetUpParasAndTongbu never sees a later network change.
        WifiState = NetWorkStateProc.getAPNType(this);
    }

	private void initView()
	{
		btnTongbu = findViewById(R.id.btnTongbu);
		SelectPath = findViewById(R.id.selectpath);
		CheckBoxWiFi = findViewById(R.id.CheckBoxWiFi);
        CheckBoxAuto = findViewById(R.id.CheckBoxAuto);
        CheckBoxTest = findViewById(R.id.test);

        listView = findViewById(R.id.listview);
		Textdvname = findViewById(R.id.devicename);
		Textpathnm = findViewById(R.id.pathname);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
		Userid = intent.getStringExtra("key_rmt_uuid");
        Alldir = intent.getStringExtra("key_all_dirs");
    }

	private void initAction()
	{
		btnTongbu.setOnClickListener(this);
		SelectPath.setOnClickListener(this);
        CheckBoxWiFi.setOnCheckedChangeListener(this);
        CheckBoxAuto.setOnCheckedChangeListener(this);

		String DeviceInfo = "设备标识:" + Userid;
		Textdvname.setText(DeviceInfo);
	    myUserInfos = new UserInfos();
		myUserInfos.userCnt = 0;
        // Example: "alice:a*b|bob" gives two users, alice with folders a and b and bob with none.
        // init must follow, because loadListData reads the parsed users.
        getalldir(myUserInfos, Alldir);

		Log.d("JAVA_SRC", "Userinfos, userCnt: " + String.valueOf(myUserInfos.userCnt));
		init();
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnTongbu:
                SetUpParasAndTongbu();
				break;
			
			case R.id.selectpath:
				Selectpathproc();
				break;

			default:
				break;
		}
	}

    private void ShowReqTipToUI(String strTip)
    {
        // The tip is written twice with a gap so the marquee scroll looks continuous.
        // setSelected(true) is what lets a marquee TextView start scrolling.
        Textpathnm.setText(strTip + "          "  + strTip);
        Textpathnm.setTextColor(getResources().getColor(R.color.colorTextProc));
        Textpathnm.setMarqueeRepeatLimit(10);
        Textpathnm.setSelected(true);
    }

    private void ShowFailTipToUI(String strTip)
    {
        Textpathnm.setText(strTip + "          "  + strTip);
        // Same layout as ShowReqTipToUI, but in the failure colour and with fewer marquee repeats.
        Textpathnm.setTextColor(getResources().getColor(R.color.colorTextFail));
        Textpathnm.setMarqueeRepeatLimit(6);
        Textpathnm.setSelected(true);
    }

    private void ShowSuccTipToUI(String strTip)
    {
        Textpathnm.setText(strTip + "          "  + strTip);
        // Same layout as ShowFailTipToUI, but in the success colour.
        Textpathnm.setTextColor(getResources().getColor(R.color.colorTextSucc));
        Textpathnm.setMarqueeRepeatLimit(6);
        Textpathnm.setSelected(true);
    }

	private void SetUpParasAndTongbu()
	{
        if (TextUtils.isEmpty(StrCurpath))
        {
            Toast.makeText(getApplicationContext(), "请先选择路径", Toast.LENGTH_SHORT).show();
            return;
        }
        // Off WiFi (WifiState other than 1), sync goes ahead only if the WiFi-only box is
        // unchecked or the dialog's answer is 确定.
        if (WifiState != 1 && CheckBoxWiFi.isChecked() && !showNetStatePocDialog())
        {
            return;
        }

        String catalogName = TransferFolderName(StrCurpath);
        // An empty name means the path is ROOT_PATH itself, is not below it, or has nothing after
        // it; such a folder is not synced.
        if (TextUtils.isEmpty(catalogName))
        {
            Log.d("JAVA_SRC", "tongbu, TransferFolderName fail: " + StrCurpath);
            return;
        }

		P2pManager myP2pWrt = P2pManager.getInstance();
        P2pManager.MgrRunnable TongbuCallBack = new P2pManager.MgrRunnable()
		{
			@Override
			public void OnReturnResult(Bundle bundle)
			{
				Log.d("JAVA_SRC", "tongbu, run result.");

				// Stays 0 when no progress dialog is open, and then the result count is shown
				// instead.
				int curReportCnt = 0;
                if (null != myWaitingProgress)
                {
                    curReportCnt = myWaitingProgress.getCurProgress();
                    myWaitingProgress.closeWaitingProgress();
                    myWaitingProgress = null;
                }

                int retCnt = bundle.getInt("key_result");
                Log.d("JAVA_SRC", "tongbu, " + String.valueOf(retCnt));
                if (retCnt > 0)
                {
                    String Userid = bundle.getString("key_user_id");
                    String catalogName = bundle.getString("key_catalog_name");
                    // Adds the catalog as a child under the matching user group, so the new remote
                    // folder appears at once.
                    addListData(Userid, catalogName);
                    String strTip = "目录[" + catalogName + "] 已同步成功";
                    // The progress count from key_report_succ is preferred, and the result count
                    // is used only when no progress was recorded. For example, retCnt 12 with a
                    // progress of 10 shows 10.
                    if (0 == curReportCnt)
                    {
                        strTip += ("文件数:" + String.valueOf(retCnt));
                    }
                    else
                    {
                        strTip += ("文件数:" + String.valueOf(curReportCnt));
                    }
                    ShowSuccTipToUI(strTip);
                    Log.d("JAVA_SRC", "tongbu, " + String.valueOf(retCnt));
                } else
                {
                    String strTip = "同步失败:" + StrCurpath;
                    ShowFailTipToUI(strTip);
                    Log.d("JAVA_SRC", "tongbu," + String.valueOf(retCnt));
                }
                // Pairs with the flag added when the task starts, so the screen may sleep again
                // after either outcome.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        };

        // Progress reports only move the dialog's counter. Once the result callback nulls
        // myWaitingProgress, any later report is dropped.
        P2pManager.RepMgrRunnable repCallback = new P2pManager.RepMgrRunnable() {
            @Override
            public void OnReportProgress(Bundle bundle) {
                int retCnt = bundle.getInt("key_report_succ");
                Log.d("JAVA_SRC", "tongbu, ReportProgress=" + String.valueOf(retCnt));

                if (null != myWaitingProgress) {
                    myWaitingProgress.updateWaitingProgress(retCnt);
                }
            }
        };


        FileOperator myFileWrt = FileOperator.getInstance();

        ArrayList<String> selectFilesList = new ArrayList<String>();
        // Only the files returned by getImagelistFromPath are sent, with their paths placed in
        // key_file_list in the order received.
        List<File> fileList = myFileWrt.getImagelistFromPath(StrCurpath);
        int TotalCnt = fileList.size();
        if (TotalCnt <= 0)
        {
            Log.d("JAVA_SRC", "tongbu, select Folder no pic file.");
            Toast.makeText(getApplicationContext(), "所选择的路径中没有图片", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0;i < TotalCnt;i++)
        {
            selectFilesList.add(fileList.get(i).getPath());
            Log.d("JAVA_SRC", "tongbu, select Folder FileList : " + selectFilesList.get(i));
        }

        Bundle bundle = new Bundle();
        bundle.putString("key_catalog_name", catalogName);
        bundle.putStringArrayList("key_file_list", selectFilesList);
		Log.d("JAVA_SRC", "tongbu, select Folder : " + StrCurpath);

        int retCnt = myP2pWrt.execSendMultFilesTask(TongbuCallBack,this,Userid, bundle, repCallback);
		// A return of 0 or more means the task started. The progress dialog then counts toward
		// TotalCnt, and its cancel action asks P2pManager to stop the send to this Userid.
		if (retCnt >= 0)
		{
		    Runnable cancelFnc = new Runnable() {
                @Override
                public void run() {
                    Log.d("JAVA_SRC", "tongbu, cancel task");
                    P2pManager myP2pCanceler = P2pManager.getInstance();
                    myP2pCanceler.cancelSendMultFilesTask(Userid);
                }
            };
            if (null == myWaitingProgress)
            {
                myWaitingProgress = new MyWaitingProgress(this, "正在同步中");
            }
            myWaitingProgress.showWaitingProgress(TotalCnt, cancelFnc);
            // Keeps the screen on during the send; TongbuCallBack clears the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
            String strTip = "同步失败:" + StrCurpath;
            ShowFailTipToUI(strTip);
            Log.d("JAVA_SRC", "tongbu, run result.2 :ret :" + String.valueOf(retCnt));
        }
	}

	// Maps a path below ROOT_PATH to a catalog name: "first" or "first@last" for nested folders
	private String TransferFolderName(String strFullPath)
    {
        String RootPath = Constants.ROOT_PATH;
        String RootPathFlag = RootPath + "/";
        // Neither ROOT_PATH itself nor a path without "ROOT_PATH/" gets a catalog name.
        if (strFullPath.equals(RootPath))
        {
            return "";
        }

        int curPos = strFullPath.indexOf(RootPathFlag);
        if (-1 == curPos)
        {
            return "";
        }
        // Example: ROOT_PATH + "/Photos/2020/Trip/" gives "Photos/2020/Trip/", which is stripped
        // to "Photos/2020/Trip" and becomes "Photos@Trip". "a/b" gives "a@b", and a single
        // "Photos" stays as it is. Middle segments are dropped, so two paths with the same first
        // and last folder share one name.
        String catalog = strFullPath.substring(RootPathFlag.length());
        Log.d("JAVA_SRC", "catalog=" + catalog);
        // strip trailing slashes
        while (true)
        {
            // Ends once the last character is not '/' or catalog is empty, so "x//" becomes "x"
            // and "//" becomes empty.
            int lastFlag = catalog.lastIndexOf("/");
            if (!catalog.isEmpty() && lastFlag + 1 == catalog.length())
            {
                catalog = catalog.substring(0, catalog.length() - 1);
            }
            else
            {
                break;
            }
        }

        if (TextUtils.isEmpty(catalog))
        {
            return "";
        }
        String newCatalog;
        int pos1 = catalog.indexOf("/");
        String str1 = -1 == pos1 ? catalog : catalog.substring(0, pos1);
        int pos2 = catalog.lastIndexOf("/");
        String str2 = -1 == pos2 ? catalog : catalog.substring(pos2 + 1);
        if (-1 != pos1 && -1 != pos2)
        {
            newCatalog = str1 + "@" + str2;
        }
        else
        {
            newCatalog = catalog;
        }

        return newCatalog;
    }

	private void showWaitingGetFileListDialog()
    {
        // A new dialog is built on each child click and kept in waitingGtFllstDlg, so the
        // file-list callback can close it.
        waitingGtFllstDlg = new ProgressDialog(this);
        waitingGtFllstDlg.setTitle("正在获取文件列表，请稍等");
        waitingGtFllstDlg.setMessage("努力获取中...");
        waitingGtFllstDlg.setIndeterminate(true);
        waitingGtFllstDlg.setCancelable(true);
        waitingGtFllstDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitingGtFllstDlg.cancel();
            }
        });
        waitingGtFllstDlg.show();
    }

    private boolean showNetStatePocDialog()
    {
        // The dialog does not block: 确定 sets NetStateConfirmed and starts the sync again, and
        // that call passes here once without asking.
        if (NetStateConfirmed)
        {
            NetStateConfirmed = false;
            return true;
        }
        normalDialog = new AlertDialog.Builder(this);
        normalDialog.setIcon(R.drawable.net_icon_dialog);
        if (WifiState != 1)
        {
            normalDialog.setTitle("网络状态提示");
        }
        normalDialog.setMessage("网络状态不是 WiFi 网络");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetStateConfirmed = true;
                        SetUpParasAndTongbu();
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭 leaves NetStateConfirmed false, so nothing is sent until the sync
                        // button is pressed again.
                        Toast.makeText(getApplicationContext(), "移动网络状态下禁止同步", Toast.LENGTH_SHORT).show();
                    }
                });
        normalDialog.show();

        return false;
    }

	private void Selectpathproc()
    {
        Intent intentSelectPath = new Intent(FolderListActivity.this, MyFileManager.class);
        // The chosen path comes back in onActivityResult under FILE_RESULT_CODE.
        startActivityForResult(intentSelectPath, FILE_RESULT_CODE);

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,Intent data)
	{
		// Only the request code is checked, not resultCode. Any returned extras replace StrCurpath
		// with their "file" entry.
		if (FILE_RESULT_CODE == requestCode)
		{
			if (data != null)
			{
				Bundle extras = data.getExtras();

				if (extras != null)
				{
					StrCurpath = extras.getString("file");
					String strTip = "已选择路径:" + StrCurpath;
					Textpathnm.setText(strTip);
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs on every onStart. Each setter replaces the previous listener, so repeated starts do
		// not stack handlers.
		setListeners();
	}

    public void setListeners()
	{
        Log.d("dialog", "00 =============Start=============");
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Log.d("dialog", "=============Start=============");
                showWaitingGetFileListDialog();
                Log.d("dialog", "==============End============");
                // Group names are user names and children are their folder names, as built by
                // loadListData.
                final String curUserName = (String) adapter.getGroup(groupPosition);
                final String curFloderName = (String) adapter.getChild(groupPosition, childPosition);

                P2pManager myP2pWrt = P2pManager.getInstance();
                P2pManager.MgrRunnable TongbuCallBack = new P2pManager.MgrRunnable() {
                    @Override
                    public void OnReturnResult(final Bundle bundle) {
                        // Dialog and view updates are posted to the UI thread, because P2pManager
                        // decides which thread runs the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("JAVA_SRC", "setOnChildClickListener, run result.");
                                waitingGtFllstDlg.cancel();
                                int retCnt = bundle.getInt("key_result");
                                // A positive count opens RecyclerViewActivity with the returned
                                // file list. The disconnect code gets its own message, and every
                                // other value gets a generic failure message.
                                if (retCnt > 0) {
                                    Textpathnm.setText("");
                                    Intent intent = new Intent(FolderListActivity.this, RecyclerViewActivity.class);
                                    intent.putExtra("key_slf_uuid", P2pManager.GetSelfUid());
                                    intent.putExtra("key_rmt_uuid", Userid);
                                    intent.putExtra("key_user_id", curUserName);
                                    intent.putExtra("key_catalog_name", curFloderName);
                                    intent.putStringArrayListExtra("key_file_list",
                                            bundle.getStringArrayList("key_file_list"));
                                    startActivity(intent);
                                } else if (retCnt == Constants.ERROR_P2PC_SDK_DISCONNECT)	{
                                    ShowFailTipToUI("从云盘获取文件失败,与云盘的连接被中断");
                                }    else {
                                    ShowFailTipToUI("从云盘获取文件失败");
                                }
                            }
                        });
                    }
                };

                Bundle bundle = new Bundle();
                bundle.putString("key_user_id", curUserName);
                bundle.putString("key_catalog_name", curFloderName);

                int retCnt = myP2pWrt.execGetFileList(TongbuCallBack, FolderListActivity.this,Userid, bundle);
                // A negative return means the request did not start, so the dialog is closed here
                // rather than in the callback.
                if (retCnt < 0)
                {
                    waitingGtFllstDlg.cancel();
                }
                // Returning false leaves the default child-click handling to the list.
                return false;
            }
        });

		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition)
			{

			}
		});
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id)
			{
				// Example: with group 0 open, clicking group 2 expands 2, collapses 0 and records
				// 2. Clicking 2 again collapses it and resets previousGroup to -1.
				if (parent.isGroupExpanded(groupPosition))
				{
					parent.collapseGroup(groupPosition);
					previousGroup = -1;
				}
				else
				{
					parent.expandGroup(groupPosition, true);
					if (previousGroup != -1)
					{
						parent.collapseGroup(previousGroup);
					}
					previousGroup = groupPosition;
				}
				// Returning true stops ExpandableListView from toggling the group a second time on
				// its own.
				return true;
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
		{
			@Override
			public void onGroupCollapse(int groupPosition)
			{

			}
		});
	}
	
    public void getalldir_temp(UserInfos Userinfos, String Userinfo)
    {
		UserInfos.UserInfo UserData;	
    	String[] UserDataS;
    	String[] Alluserinfos;

		Log.d("JAVA_SRC", "getalldir-Userinfo "+ Userinfo);
    	Alluserinfos = Userinfo.split("\\|");	
    	
    	for(int i = 0; i < Alluserinfos.length; i++)
    	{
    		Log.d("JAVA_SRC", "getalldir-UserData "+ Alluserinfos[i]);
    		UserData = new UserInfos.UserInfo();	
    		int curPos = Alluserinfos[i].indexOf(":");
    		if (curPos < 1)
			{
				Log.d("JAVA_SRC", "getalldir-curPos1 "+ String.valueOf(curPos));
				break;
			}
    		String user = Alluserinfos[i].substring(0, curPos);
			Log.d("JAVA_SRC", "getalldir-user "+ user);
			if(TextUtils.isEmpty(user))
			{
				break;
			}

			UserData.user_name = user;
    		String folderinfo = Alluserinfos[i].substring(curPos + 1);
    		UserDataS = folderinfo.split("\\*");
    		for(int j = 0;j < UserDataS.length; j++)
    		{
    			Log.d("JAVA_SRC", "getalldir-folderinfo "+ UserDataS[j]);
    			UserData.folder.add(UserDataS[j]);
    		}	    
    		UserData.folderCnt = UserData.folder.size();
    		Userinfos.userInfo.add(UserData);
    	}

    	Userinfos.userCnt = Userinfos.userInfo.size();
    }

    public void getalldir(UserInfos Userinfos, String Userinfo)
    {
		UserInfos.UserInfo UserData;
    	String[] UserDataS ;
    	String[] Alluserinfos;

		Log.d("JAVA_SRC", "getalldir-Userinfo "+ Userinfo);
    	Alluserinfos = Userinfo.split("\\|");	
    	
    	for(int i = 0; i < Alluserinfos.length; i++)
    	{
    		UserData = new UserInfos.UserInfo();
    		// An entry with no ':', or with more than one, keeps its user name but gets no
    		// folders. For example, "u:a:b" splits into three parts.
    		UserDataS = Alluserinfos[i].split("\\:");
    		// Stops at the first entry that splits into no parts, keeping the users added before
    		// it.
    		if (UserDataS.length < 1)
			{
				break;
			}
			UserData.user_name = UserDataS[0];
			if (UserDataS.length == 2)
			{
				UserDataS = UserDataS[1].split("\\*");
				for(int j = 0;j < UserDataS.length; j++)
				{
					UserData.folder.add(UserDataS[j]);
				}
			}
    		UserData.folderCnt = UserData.folder.size();
    		Userinfos.userInfo.add(UserData);
    	}

    	// userCnt mirrors the list size and bounds loadListData's loop.
    	Userinfos.userCnt = Userinfos.userInfo.size();
    }

    
	public void init()
	{
		// Needs getalldir to have filled myUserInfos first.
		loadListData();
		adapter = new ExpandableListAdapter(this, sections, childs);
		listView.setAdapter(adapter);

	}

	private void loadListData()
	{
		sections = new ArrayList<String>();
		childs = new HashMap<String, List<String>>();
		for (int i = 0; i < myUserInfos.userCnt; i ++)
		{
			sections.add(myUserInfos.userInfo.get(i).user_name);
			// The map holds the user's own folder list object. A repeated user name appears twice
			// in sections, while childs keeps only the last list for it.
			childs.put(sections.get(i), myUserInfos.userInfo.get(i).folder);
		}	
	}

	private void addListData(String userName, String floderName)
	{
		for (int i = 0; i < sections.size(); i ++)
		{
			// Every group with this user name gets the folder, and the list is redrawn after each
			// one.
			if (userName.equals(sections.get(i)))
			{
				adapter.addChild(i, floderName);
				adapter.notifyDataSetChanged();
			}
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Request code for the MyFileManager screen, matched in onActivityResult.
     */
    public  final   static  int FILE_RESULT_CODE  =   1 ;


}
