package com.galtefen.vdoc.connectors.aspose.callbacks;

import com.aspose.words.IFieldMergingCallback;
import com.aspose.words.ImageFieldMergingArgs;

import java.io.ByteArrayInputStream;

/**
 * Gives the bytes of an Image:&lt;property&gt; field's file to the mail merge as the image to insert.
 */
public class ImageFieldMergingCallback implements IFieldMergingCallback {

	public void imageFieldMerging(ImageFieldMergingArgs args) {
		if (args.getFieldValue() instanceof byte[]) {
			args.setImageStream(new ByteArrayInputStream((byte[]) args.getFieldValue()));
		}
	}
}
