/*
 * Keeps an in-memory list of AdInfo entries that is read once when the singleton is first created.
 * The whole list is written back to storage after every add. addPackage appends entries, and
 * isPackageInstalled checks lookups against the same list.
 */
package com.seltalia.hplanet.ad;

import com.google.gson.Gson;
import com.seltalia.hplanet.utils.SPUtil;
import com.seltalia.hplanet.utils.LogUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Process-wide record of ad packages, restored from and saved back to SPUtil under the
 * "CoralPackageBean" key.
 */
public class CoralPackageManager {
    private static CoralPackageManager instance;
    private CoralPackageBean packages;
    /**
     * When no stored object comes back, an empty bean is used, so the methods below never see a
     * null packages field.
     */
    private CoralPackageManager() {

        packages = SPUtil.getInstance().getObject("CoralPackageBean", CoralPackageBean.class);
        if (packages == null) {
            packages = new CoralPackageBean();
        }
    }

    /**
     * Created on the first call; after that every caller shares one list.
     */
    public static CoralPackageManager getInstance() {
        if (instance == null) {
            LogUtils.debug("CoralPackageManage", "创建-CoralPackageManage");

            instance = new CoralPackageManager();
        }
        return instance;
    }

    /**
     * Null beans are ignored. Entries are appended without any duplicate check, and the whole bean
     * is saved again after each add.
     */
    public void addPackage(AdInfo bean) {
        LogUtils.debug("CoralPackageManage", "本地添加安装的包 addPackage");
        if (bean == null) {
            LogUtils.debug("CoralPackageManage", "本地添加安装的包 失败 原因:bean == null ");
            return;
        }
        if (packages.getListBean() == null) {
            packages.setListBean(new ArrayList<>());
        }
        packages.getListBean().add(bean);
        LogUtils.debug("CoralPackageManage", "本地添加安装的包成功 bean："+new Gson().toJson(bean));
        SPUtil.getInstance().putObject("CoralPackageBean", packages);
    }

    /**
     * Returns true as soon as any stored entry's name equals name or its code equals description;
     * because Objects.equals is used, two nulls count as a match. A missing list gives false.
     */
    public boolean isPackageInstalled(String packageId, String name, String description) {
        LogUtils.debug("CoralPackageManage", "查询本地安装的包 ackageId=" + packageId + "__name=" + name + "___description=" + description);

        if (packages == null || packages.getListBean() == null) {
            LogUtils.debug("CoralPackageManage", "查询本地安装的包 当前本地还没有下载过应用");
            return false;
        }
        for (AdInfo item : packages.getListBean()) {

            if(Objects.equals(item.getName(), name) ||
                    Objects.equals(item.getCode(), description)){
                LogUtils.debug("CoralPackageManage", "Objects.equals(item.getName(), name) ||\n" +
                        "                    Objects.equals(item.getDescription(), description) 本地存在");
                return true;
            }
        }

        LogUtils.debug("CoralPackageManage", "查询本地安装的包 当前本地没有");
        return false;
    }
}
