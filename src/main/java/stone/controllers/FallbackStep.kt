package stone.controllers

/** The read the fallback flow expects next: chip first, then stripe. */
enum class FallbackStep { ICC_STEP, MAG_STEP }
