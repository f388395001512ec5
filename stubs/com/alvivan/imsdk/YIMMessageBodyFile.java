// Stand-in for the YouMe IM SDK: the body of a file message. The file name is the path of the
// copy the service keeps; the extra param is the sender's (the app sends "image" or "voice").
package com.alvivan.imsdk;

public class YIMMessageBodyFile extends YIMMessageBody {
    private final String fileName;
    private final String extParam;

    YIMMessageBodyFile(String fileName, String extParam) {
        this.fileName = fileName;
        this.extParam = extParam;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtParam() {
        return extParam;
    }
}
