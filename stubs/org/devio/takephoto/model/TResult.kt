package org.devio.takephoto.model

/**
 * Stand-in for TakePhoto's result types: the picture that was picked or taken.
 */
class TResult(val image: TImage?)

class TImage(val originalPath: String?)
