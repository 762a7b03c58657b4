package app.core

class AdFormatType

class AdAsset

class RequestOptions
