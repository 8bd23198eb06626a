/*
 * Maps each language zone to the two-letter country codes it covers: SPANISH splits a comma string
 * into 20 codes, PORTUGAL has only BR, and ENGLISH has none.
 */
package xyz.gl.goanime.api

enum class Zone {

    SPANISH {
        override fun listCountries(): List<String> {
            return "MX,CO,ES,AR,PE,VE,CL,EC,GT,CU,BO,DO,HN,PY,SV,NI,CR,PA,UY,GQ".split(",")
        }
    },
    PORTUGAL {
        override fun listCountries(): List<String> {
            return listOf("BR")
        }
    },
    ENGLISH {
        override fun listCountries(): List<String> {
            return emptyList()
        }
    };

    abstract fun listCountries(): List<String>
}
