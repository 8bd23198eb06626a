/*
 * Lists the anime sites and metadata services the app can read from, each giving a short tag and a
 * default base URL. The tag is used to label results. Loaders build names such as "[A7][Server]"
 * from it. getUrl() decides which address is used at runtime: a configured value looked up by the
 * constant's lowercase name wins, and the base URL in the code is only the fallback. Tags are not
 * unique across constants, so a tag alone cannot always be mapped back to one source.
 */
package xyz.gl.goanime.api

import unnamed.AppConfig

enum class AnimeSource() {
    ANIMEHAY {
        // "AH" is also returned by ANIMEHEAVEN, so labels built from this tag look the same for
        // both sources.
        override fun getAnimeSourceCode(): String {
            return "AH"
        }

        override fun getBaseUrl(): String {
            return "http://animehay.tv"
        }

    }, KICKASSANIME {
        override fun getAnimeSourceCode(): String {
            return "KAA"
        }

        override fun getBaseUrl(): String {
            return "https://www1.kickassanime.rs"
        }
    }, GOGOANIME {
        override fun getAnimeSourceCode(): String {
            return "GA"
        }

        override fun getBaseUrl(): String {
            return "https://www19.gogoanime.io"
        }
    }, ANIMEKISA {
        override fun getAnimeSourceCode(): String {
            return "AKS"
        }

        override fun getBaseUrl(): String {
            return "https://animekisa.tv"
        }
    }, BESTDUBBEDANIME {
        override fun getAnimeSourceCode(): String {
            return "BDA"
        }

        override fun getBaseUrl(): String {
            return "https://bestdubbedanime.com"
        }
    }, NWANIME {
        override fun getAnimeSourceCode(): String {
            return "NW"
        }

        override fun getBaseUrl(): String {
            return "https://www.nwanime.tv"
        }
    }, WCOSTREAM {
        override fun getAnimeSourceCode(): String {
            return "WS"
        }

        override fun getBaseUrl(): String {
            return "https://www.wcostream.com"
        }
    }, ANIMEFLIX {
        // "AF" is shared with ANIMEFRENZY; tell the two apart by the enum constant, not by the
        // tag.
        override fun getAnimeSourceCode(): String {
            return "AF"
        }

        override fun getBaseUrl(): String {
            return "https://animeflix.nl"
        }
    }, ANIME8 {
        override fun getAnimeSourceCode(): String {
            return "A8"
        }

        override fun getBaseUrl(): String {
            return "https://anime8.ru"
        }
    }, ANIMEDAO {
        override fun getAnimeSourceCode(): String {
            return "AD"
        }

        override fun getBaseUrl(): String {
            return "https://animedao.to"
        }
    }, ANIMEHD47 {
        override fun getAnimeSourceCode(): String {
            return "A47"
        }

        override fun getBaseUrl(): String {
            return "https://animehd47.com"
        }
    }, ANIMEAKI {
        override fun getAnimeSourceCode(): String {
            return "AK"
        }

        override fun getBaseUrl(): String {
            return "https://animeaki.com"
        }
    }, NIGHTANIME {
        override fun getAnimeSourceCode(): String {
            return "DK"
        }

        override fun getBaseUrl(): String {
            return "https://nightanime.stream"
        }
    }, ANIMEBAM {
        override fun getAnimeSourceCode(): String {
            return "AB"
        }

        override fun getBaseUrl(): String {
            return "https://www.animebam.se"
        }
    }, MASTERANI {
        override fun getAnimeSourceCode(): String {
            return "MT"
        }

        override fun getBaseUrl(): String {
            return "https://www.masterani.one"
        }
    }, THEWATCHCARTOONONLINE {
        override fun getAnimeSourceCode(): String {
            return "TWC"
        }

        override fun getBaseUrl(): String {
            return "https://www.thewatchcartoononline.tv"
        }
    }, ANIMEHEAVEN {
        // Same tag as ANIMEHAY.
        override fun getAnimeSourceCode(): String {
            return "AH"
        }

        override fun getBaseUrl(): String {
            return "https://animeheaven.ru"
        }
    }, SITE_9ANIME {
        override fun getAnimeSourceCode(): String {
            return "9A"
        }

        override fun getBaseUrl(): String {
            return "https://www12.9anime.to"
        }
    }, CHIAANIME {
        override fun getAnimeSourceCode(): String {
            return "CA"
        }

        override fun getBaseUrl(): String {
            return "http://www.chia-anime.me"
        }
    }, CRUNCHYROLL {
        override fun getAnimeSourceCode(): String {
            return "CR"
        }

        override fun getBaseUrl(): String {
            return "https://www.crunchyroll.com"
        }
    }, SITE_123ANIMES {
        override fun getAnimeSourceCode(): String {
            return "OTA"
        }

        override fun getBaseUrl(): String {
            return "https://123animes.mobi"
        }
    }, ANIMEFRENZY {
        // Same tag as ANIMEFLIX.
        override fun getAnimeSourceCode(): String {
            return "AF"
        }

        override fun getBaseUrl(): String {
            return "https://moo.yare.wtf"
        }
    }, APP_9ANIME {
        override fun getAnimeSourceCode(): String {
            return "9AA"
        }

        override fun getBaseUrl(): String {
            return "https://9anime.9anim.vip"
        }
    }, ANIWATCHER {
        override fun getAnimeSourceCode(): String {
            return "AW"
        }

        override fun getBaseUrl(): String {
            return "https://aniwatcher.com"
        }
    }, KISSANIMEFREE {
        override fun getAnimeSourceCode(): String {
            return "KF"
        }

        override fun getBaseUrl(): String {
            return "https://kissanimefree.to"
        }
    }, ANIMEULTIMA {
        override fun getAnimeSourceCode(): String {
            return "AU"
        }

        override fun getBaseUrl(): String {
            return "https://www1.animeultima.to"
        }
    }, ANIME7 {
        override fun getAnimeSourceCode(): String {
            return "A7"
        }

        override fun getBaseUrl(): String {
            return "https://www1.7anime.io"
        }
    }, WCOFOREVER {
        override fun getAnimeSourceCode(): String {
            return "WF"
        }

        override fun getBaseUrl(): String {
            return "https://www.wcoforever.net"
        }
    }, STREAMANI {
        override fun getAnimeSourceCode(): String {
            return "SA"
        }

        override fun getBaseUrl(): String {
            return "https://streamani.net"
        }
    }, CRUNCHYROLLFREE {
        override fun getAnimeSourceCode(): String {
            return "CRF"
        }

        override fun getBaseUrl(): String {
            return "https://crunchyrollfree.com"
        }
    }, GOGOANIME2 {
        override fun getAnimeSourceCode(): String {
            return "GGAT"
        }

        override fun getBaseUrl(): String {
            return "https://gogoanime.tube"
        }
    },
    MYANIMELIST {
        override fun getAnimeSourceCode(): String {
            return "MAL"
        }

        override fun getBaseUrl(): String {
            return "https://myanimelist.net"
        }
    },
    /**
     * Unlike the streaming sites above, this base URL names a GraphQL API host and not a browsable
     * page.
     */
    ANILIST {
        override fun getAnimeSourceCode(): String {
            return "AL"
        }

        override fun getBaseUrl(): String {
            return "https://graphql.anilist.co"
        }
    };

    /**
     * Every constant shown here overrides this, so the empty tag is returned only by a constant
     * added later without an override.
     */
    open fun getAnimeSourceCode(): String {
        return ""
    }

    /**
     * Each constant must supply a default address, so getUrl() always has a fallback.
     */
    abstract fun getBaseUrl(): String
    fun getUrl(): String {
       // a configured URL for this source takes precedence over the built-in one
       val url = AppConfig.getString(this.name.lowercase())
       // ifEmpty treats an empty configured string as missing, so for ANIME7 an empty "anime7"
       // entry falls back to getBaseUrl().
       return url.ifEmpty { getBaseUrl() }
    }
}
