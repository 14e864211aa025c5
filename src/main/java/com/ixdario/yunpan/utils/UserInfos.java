package com.ixdario.yunpan.utils;

import java.util.ArrayList;
import java.util.List;

/** The users of a device and their folders, as FolderListActivity.getalldir fills them. */
public class UserInfos {
    public int userCnt;
    public List<UserInfo> userInfo = new ArrayList<UserInfo>();

    public static class UserInfo {
        public String user_name;
        public List<String> folder = new ArrayList<String>();
        public int folderCnt;
    }
}
