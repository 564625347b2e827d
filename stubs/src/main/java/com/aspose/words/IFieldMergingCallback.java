// Stand-in for Aspose Words' IFieldMergingCallback: called while an image field is merged
package com.aspose.words;

public interface IFieldMergingCallback {

	void imageFieldMerging(ImageFieldMergingArgs args) throws Exception;
}
