/*
 * Describes a media file with local and cloud paths, an id that can be set, and a played flag.
 */
package cn.jiguang.imui.commons.models;

public interface IMediaFile extends IExtend{
    public String getId();
    public void setId(String id);

    public boolean isPlayed();

    public String getThumbPath();//本地缩略图地址

    public String getUrl();//云端缩略图地址
    /**
     * Width and height are strings, so callers must parse them before sizing views.
     */
    public String getWidth();
    public String getHeight();

    public String getPath();//本地文件地址
    public String getDisplayName();
    public long getDuration();//0为图片，非0为视频


}
