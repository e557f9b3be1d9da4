package com.camera.capture

// The camera screen's names for the picker and the preview.
typealias GalleryActivity = PhotoPickerActivity
typealias PreviewActivity = ImagePreviewActivity
