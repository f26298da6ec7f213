// Stand-in for the AIR runtime: told of the AIR activity's activity results.
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback
{
	void onActivityResult( int requestCode, int resultCode, Intent intent );
}
