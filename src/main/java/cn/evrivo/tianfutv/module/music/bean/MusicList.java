/*
 * Wraps a list of MusicEntity items behind a plain getter and setter pair.
 */
package cn.evrivo.tianfutv.module.music.bean;

import java.util.List;

public class MusicList {
    private List<MusicEntity> mList;

    public List<MusicEntity> getList() {
        return mList;
    }

    public void setList(List<MusicEntity> list) {
        mList = list;
    }
}
