package app.core

import android.os.Bundle

open class BaseCredential(val type: String, val data: Bundle)
