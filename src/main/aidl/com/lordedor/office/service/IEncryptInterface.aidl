package com.lordedor.office.service;

import android.graphics.Bitmap;

// Called by the office service: stores a rendered page encrypted, or decrypts an input image.
interface IEncryptInterface {
	String EnCrypt(in Bitmap bitmap, String savePathName);
	Bitmap DeCrypt(String imagePath, int imageWidth, int imageHeight);
}
