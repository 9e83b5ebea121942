#!/bin/bash
# Points the app's .example host names (the backend stand-in's) at this machine, once.
grep -q 'socialista-api\.example' /etc/hosts || echo "127.0.0.1 api.example app-server.example app.example backend.example media.example social-app.example socialista-api.example socialista.example videoapp.example" >> /etc/hosts
