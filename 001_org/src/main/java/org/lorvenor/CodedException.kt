package org.lorvenor

class CodedException(val code: Int = -1, val detail: String) : Exception() {
  override fun fillInStackTrace(): Throwable = this

  companion object {
    @JvmField
    var instances: Int = 0
  }
}
