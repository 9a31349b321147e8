/*
 * Plain holder for an image's ID, URI string, file path and Base64 content, filled directly or
 * through the four-argument constructor.
 */
package com.calledor.model;

/*
 * Class		: ImagePath
 * 
 * Content		: 이미지 전송 객체
 */
public class ImagePath {
	public long ID;
	public String UriPath;
	public String Path;
	public String Base64;

	public ImagePath() {
	}

	public ImagePath(long ID, String UriPath, String Path, String Base64){
		this.ID = ID;
		this.UriPath = UriPath;
		this.Path = Path;
		this.Base64 = Base64;
	}
}
