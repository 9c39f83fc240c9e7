/*
 * Builds a camera.listFiles command from a file type, an entry count, a sort value and a detail
 * flag.
 */
package com.drarenia.library.kkcamera.entity;

public class ThetaListFilesRequest extends ThetaComandRequest {

    public ThetaListFilesRequest(String fileType,int entryCount,String sort,boolean detail){
        this.parameters.setFileType(fileType);
        this.parameters.setEntryCount(entryCount);
        // The thumbnail size is always 0 here rather than a constructor choice.
        this.parameters.setMaxThumbSize(0);
        this.parameters.setSort(sort);
        this.parameters.setDetail(detail);
    }

    @Override
    protected String getName() {
        return "camera.listFiles";
    }
}
